/*
 * Implements an IPv4 subnet calculator as a list view over seven fixed slots: network, mask,
 * wildcard, broadcast, host, CIDR prefix and host count, each stored as a 32-bit int. edit offers
 * the selected slot's text for editing; finishEditing validates and stores the result, clears the
 * mask forms that would conflict, then calls solve. solve rebuilds all seven slots from one
 * address (host or network) and one mask form (mask, wildcard or CIDR), and getStringAt renders
 * each slot as dotted quad, "/n" or a plain count.
 */
package net.jalsaza.objs;

import net.jalsaza.math.atom;
import net.jalsaza.math.atomFormat;
import net.jalsaza.math.atomList;
import net.jalsaza.math.atomUtils;

public class CalcIPCalc extends CalcAtomListViewer {
    private static final String TAG = "JalsaZa+.CalcIPCalc";
    /**
     * Slot indices; they must match both the label order in initialize and the tmpvals order in
     * solve.
     */
    private static final int IPCALC_NETWORK = 0;
    private static final int IPCALC_MASK = 1;
    private static final int IPCALC_WILD = 2;
    private static final int IPCALC_BROADCAST = 3;
    private static final int IPCALC_HOST = 4;
    private static final int IPCALC_CIDR = 5;
    private static final int IPCALC_HOST_COUNT = 6;
    private static final int IPCALC_FIELD_COUNT = 7;
    private atomList _values;

    public CalcIPCalc(CalcObject Parent, String Name) {
        super(Parent, Name);
        initialize();
    }

    public CalcIPCalc(CalcHandler Owner, CalcObject Parent, String Name) {
        super(Owner, Parent, Name);
        initialize();
    }

    public CalcIPCalc(CalcObject Parent) {
        super(Parent);
        initialize();
    }

    private void initialize() {
        _values = new atomList();
        String[] strs = {"NETW", "MASK", "WILD", "BRDC", "HOST", "CIDR", "HCNT"};
        for (int j = 0; j < IPCALC_FIELD_COUNT; j++) {
            if (j == IPCALC_CIDR){
                _values.addAtom(new atom(), strs[j]);
            } else {
                _values.addAtom(new atom(), strs[j]);
            }
        }
        // Deletion is turned off so the seven slots, and the indices above, stay fixed.
        _values.allowDelete(false);
        setAtomList(_values);
        setTitle("IP CALCULATOR");
    }

    // reimplementation of CalcAtomListViewer method
    public String getStringAt(int Index) {
        String s = "";
        if (Index >= 0 && Index < IPCALC_FIELD_COUNT) {
            if (isSet(Index)) {
                int value = _values.getAtom(Index).asInteger();
                atomUtils.logDebug(TAG, "Integer Value at pos="+Index+" is ["+"0x"+String.format("%08X",value)+"]");
                if (Index==IPCALC_CIDR && value>=0){
                    s = String.format("/%d",value);
                } else if (Index==IPCALC_HOST_COUNT && value>=0){
                    s = String.format("%d",value);
                } else {
                    s = IntegerToIPString(value);
                }
            }
        }
        return s;
    }

    public void edit() {
        String s = getStringAt(_disp+_pos);

        // Strips the display slash so the user edits the bare prefix, e.g. "/24" becomes "24";
        // anything else is left as shown.
        if (_disp + _pos == IPCALC_CIDR){
            if (s.length() > 1 && s.charAt(0)=='/' && atomUtils.isNumericStr(s.substring(1))){
                s = s.substring(1);
            }
        }

        edit(s);
    }

    /**
     * A null string only ends editing; an empty one clears the selected slot without solving;
     * otherwise the value is stored, companions cleared and solve run.
     */
    public void finishEditing(String Str) {
        if (Str != null) {
            if (Str.length() > 0) {
                if (_disp+_pos == IPCALC_CIDR) {
                    if (atomUtils.isNumericStr(Str)) {
                        int x = Integer.parseInt(Str);
                        // Only prefixes 1 to 31 are stored; 0 and 32 show an error, and
                        // non-numeric text is ignored silently, yet clearing and solve still run.
                        if (x > 0 && x < 32){
                            atom a = new atom(x);
                            _values.setAtom(_disp+_pos, a);
                        } else {
                            showErrorMessage(String.format("Wrong CIDR: %d!", x));
                        }
                    }
                } else if (_disp+_pos == IPCALC_HOST_COUNT) {
                    // host count is not editable
                } else if (validateIPString(Str)) {
                    atom a = new atom(IPStringToInteger(Str));
                    a.setFormat(atomFormat.afHex);
                    _values.setAtom(_disp + _pos, a);
                }
                // check for Mask / CIDR / Wildcard
                switch (_disp+_pos){
                    case IPCALC_MASK:
                        // clear wild and cidr fields
                        _values.setAtom(IPCALC_WILD, new atom());
                        _values.setAtom(IPCALC_CIDR, new atom());
                        break;

                    case IPCALC_WILD:
                        // clear mask and cidr fields
                        _values.setAtom(IPCALC_MASK, new atom());
                        _values.setAtom(IPCALC_CIDR, new atom());
                        break;

                    case IPCALC_CIDR:
                        // clear wild and mask fields
                        _values.setAtom(IPCALC_MASK, new atom());
                        _values.setAtom(IPCALC_WILD, new atom());
                        break;

                    case IPCALC_NETWORK:
                        // clear the host field, so the new network is not derived from the old host
                        _values.setAtom(IPCALC_HOST, new atom());
                        break;
                }
                solve();
            } else {
                // Empty input clears the selected slot only; no other slots are recomputed.
                _values.setAtom(_disp+_pos, new atom());
            }
        }
        _inpLine.clear();
        setEditing(false);
        if (!hasChild()) {
            setFuncKeys();
        }
    }

    public void solve() {
        int net = 0, mask = 0, wild = 0, cidr = 0, host = 0;
        if ((isSet(IPCALC_HOST) || isSet(IPCALC_NETWORK)) && (isSet(IPCALC_MASK) || isSet(IPCALC_WILD) || isSet(IPCALC_CIDR))){
            if (isSet(IPCALC_MASK)){
                mask = _values.getAtom(IPCALC_MASK).asInteger();
                wild = ~mask;
                cidr = makeCidrFromMask(mask);
            } else if (isSet(IPCALC_WILD)) {
                wild = _values.getAtom(IPCALC_WILD).asInteger();
                mask = ~wild;
                cidr = makeCidrFromMask(mask);
            } else if (isSet(IPCALC_CIDR)) {
                cidr = _values.getAtom(IPCALC_CIDR).asInteger();
                mask = 0;
                // Shifts in cidr ones followed by zeros, 32 bits in all, e.g. 24 yields
                // 0xFFFFFF00; building it bit by bit avoids an out-of-range shift count.
                for (int j=0;j < 32; j++){
                    mask = (mask << 1) + ((j < cidr)?1:0);
                }
                wild = ~mask;
            }
            if (isSet(IPCALC_HOST)) {
                host = _values.getAtom(IPCALC_HOST).asInteger();
                net = host & mask; // extract network part
            } else if (isSet(IPCALC_NETWORK)) {
                net = _values.getAtom(IPCALC_NETWORK).asInteger();
                host = net + 1;
            }
            // Broadcast is the network with every wildcard bit set.
            int broad = net | wild;
            // Addresses in the block minus network and broadcast: /24 gives 256-2 = 254, /31 gives
            // 0.
            int hcount = (1 << (32-cidr))-2;
            int[] tmpvals = { net, mask, wild, broad, host, cidr, hcount };
            for (int j=0;j < tmpvals.length; j++){
                atom a = new atom(tmpvals[j]);
                if (j != IPCALC_CIDR){
                    a.setFormat(atomFormat.afHex);
                }
                // Overwrites all seven slots, so afterwards every mask form is set and a later
                // edit of host or network recomputes from the mask.
                _values.setAtom(j ,a);
            }
        }
    }

    /**
     * True only for an in-range index whose atom is not null.
     */
    private boolean isSet(int Field){
        boolean lResult = false;
        if (Field >= 0 && Field < IPCALC_FIELD_COUNT){
            if (!_values.getAtom(Field).isNull()){
                lResult = true;
            }
        }
        return lResult;
    }

    /**
     * Accepts only digits and exactly three dots, split into four parts of 0 to 255; an empty
     * string fails without a message.
     */
    private boolean validateIPString(String str){
        int len = str.length();
        boolean lResult = false;
        if (len > 0){
            int cnt = 0, z, dotcount = 0;
            boolean lOk = true;
            while (cnt < len && lOk){
                z = str.charAt(cnt);
                if (z == '.'){
                    dotcount++;
                } else if (z < '0' || z > '9') {
                    lOk = false;
                }
                cnt++;
            }
            if (lOk && dotcount==3){
                // split drops trailing empties, so "1.2.3." gives three parts and fails, while
                // "1..2.3" keeps an empty part that fails to parse.
                String[] strs = str.split("\\.");
                if (strs.length == 4){
                    cnt = 0;
                    int x;
                    while (cnt < 4 && lOk){
                        x = -1;
                        try {
                            // A parse failure, such as an empty part or a digit run too long for
                            // an int, leaves x at -1 and rejects the address.
                            x = Integer.parseInt(strs[cnt]);
                        } catch (Exception e) {
                            atomUtils.logError(TAG, "Exception: "+e.getLocalizedMessage());
                        }
                        if (x < 0 || x >= 256){
                            lOk = false;
                        }
                        cnt++;
                    }
                    lResult = lOk;
                }
            }
            if (!lResult){
                showErrorMessage("Invalid IP address: "+str);
            }
        }
        return lResult;
    }

    private int IPStringToInteger(String Str){
        int result = 0;
        int j, x;
        int[] octets = new int[4];
        int[] offsets = new int[4];
        // prepare offsets array
        offsets[0] = 24;
        offsets[1] = 16;
        offsets[2] = 8;
        String[] strs = Str.split("\\.");
        if (strs.length == 4){
            for (j=0;j < 4;j++){
                x = -1;
                if (atomUtils.isNumericStr(strs[j])){
                    x = Integer.parseInt(strs[j]);
                }
                if (x >= 0){
                    // 192<<24 wraps to a negative int; only the bit pattern matters, as
                    // IntegerToIPString reads it back.
                    result = result + (x << offsets[j]);
                }
                if (x < 0 || x >= 256){
                    x = 0;
                }
                octets[j] = x;
            }
        }
        atomUtils.logDebug(TAG, "String=["+Str+"] transformed into IPAddr=["+String.format("%08X",result)+"]");
        return result;
    }

    private String IntegerToIPString(int I){
        // Byte1.Byte2.Byte3.Byte4
        int a = (I >> 24) & 0x000000FF; // first
        int b = (I >> 16) & 0x000000FF;
        int c = (I >> 8) & 0x000000FF; // third
        int d = I & 0x000000FF;
        String s = String.format("%d.%d.%d.%d", a, b, c, d);
        atomUtils.logDebug(TAG, "I=[0x"+String.format("%08X",I)+"] translates into IP=["+s+"]");
        return s;
    }

    // prefix length = 32 minus the number of trailing zero bits
    private int makeCidrFromMask(int mask){
        int cnt = 0;
        // Capped at 32 so a zero mask ends the loop and gives prefix 0; 0xFFFFFF00 has 8 trailing
        // zeros and gives 24. Only trailing zeros count, so 0xFF00FF00 also gives 24.
        while (cnt < 32 && (mask & 1)==0){
            mask = mask >> 1;
            cnt++;
        }
        return 32-cnt;
    }

    private int makeCidrFromWild(int wild){
        int cnt = 0;
        while ((wild & 1)==0){
            wild = wild >> 1;
            cnt++;
        }
        return 32-cnt;
    }
}

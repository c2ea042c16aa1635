/*
 * Turns a text expression into a tree of tagged tokens and evaluates that tree on a stack.
 * makeTokens scans the text one character at a time into PNode tokens, and every token after an
 * opening bracket is nested under that bracket until its partner closes. parseExpression then
 * reshapes the one shared tree in a fixed order of passes: implicit '*', function arguments, unary
 * minus, operator precedence, R2C tuples, assignments, bracket removal and an argument check.
 * calcExp walks the finished tree children-first through evalNode, pushing operands onto the
 * supplied atomStack and letting it apply operators and functions, then pops the result. Errors
 * are kept as a numeric code and a 1-based position.
 */
package net.jalsaza.math;

public class atomInter
{
	/**
	 * Token kinds, stored as PNode tags; makeTokens sets them, and the parse passes and the
	 * evalNode switch branch on them.
	 */
	private static final int ttUnknown    = 0;
	private static final int ttInteger    = 1;
	private static final int ttBinInteger = 2; // binary integer format (#b0101)
	private static final int ttOctInteger = 3; // octal integer format (#o777)
	private static final int ttHexInteger = 4; // hexadecimal integer format (#hABC3F)
	private static final int ttDouble     = 5;
	private static final int ttExponent   = 6;
	private static final int ttComplex    = 7; // complex number
	private static final int ttMeasure    = 8; // measure string (23.5_m/s2)
	private static final int ttString     = 10;
	private static final int ttExpression = 11;
	private static final int ttSymbol     = 12;
	private static final int ttOperator   = 13;
	private static final int ttSeparator  = 14;
	private static final int ttFunction   = 15;
	private static final int ttVariable   = 16;
	private static final int ttConstant   = 17;
	private static final int ttLParenth	  = 20; // Left parenthesis
	private static final int ttRParenth   = 21; // Right parenthesis
	private static final int ttLBracket   = 30; // Left Bracket
	private static final int ttRBracket	  = 31; // Right bracket
	private static final int ttLCurly     = 40; // Left Curly bracket
	private static final int ttRCurly	  = 41; // Right Curly bracket
	private static final int ttLVert	  = 50; // Left Vertical bracket
	private static final int ttRVert	  = 51; // Right Vertical bracket
	/**
	 * Temporary state after '#'; the next character must switch it to the binary, octal or hex
	 * kind.
	 */
	private static final int ttBaseSign   = 97; // Binary, octal, hexadecimal integer format# sign
	/**
	 * A run of blanks; it ends a token but is never added to the tree.
	 */
	private static final int ttSpace      = 98;
	private static final int ttOther      = 99;

	private static final String TAG = "JalsaZa.atomInter";

	/**
	 * The single tree rebuilt by each makeTokens call; every parse pass changes it in place.
	 */
	private PTree 		_exptree = null;
	/**
	 * The last scanned text; makeErrorMessage prints its tail from the error position.
	 */
	private String 		_expstr = "";
	private atomStack 	_stack = null;
	private atomInterHistory _history = null;
	private atomList 	_const = null;
	private atomList 	_vars = null;
	/**
	 * Zero means no error, and calcExp will not evaluate while it is nonzero. Codes set here: 1
	 * bad number format, 2/3/4 unmatched ')', ']', '}', 5 unexpected character, 6 unhandled token
	 * kind, 7/15 function, 8/14 operator or unknown name, 9 missing list, 10 argument count, 11
	 * unclosed bracket, 16 bad literal.
	 */
	private int			_errorCode;
	private String		_errorExp;
	/**
	 * 1-based character position of the error; 0 leaves the message without a text tail.
	 */
	private int			_errorPos;
	private String		_errorStr;
	private atom		_result;

	public atomInter()
	{
		_exptree = new PTree();
	}

	public atomStack getStack()
	{
		return _stack;
	}
	public atomInterHistory getHistory()
	{
		return _history;
	}
	public PTree getExpTree()
	{
		return _exptree;
	}
	public String getExpStr()
	{
		return _expstr;
	}
	public atom getResult()
	{
		return _result;
	}
	
	public int errorCode()
	{
		return _errorCode;
	}
	
	public String errorMsg()
	{
		return _errorStr;
	}

	/**
	 * Looks the name up in atomFunc's table, so it does not depend on the constant or variable
	 * lists.
	 */
	public boolean isFunc(String s)
	{
		return ( atomFunc.getFuncByName(s) != null );
	}

	/**
	 * False when no constant list has been set.
	 */
	public boolean isConst(String s)
	{
		return ( _const != null ) && ( _const.getAtom(s) != null );
	}

	public boolean isVar(String s)
	{
		return ( _vars != null ) && ( _vars.getAtom(s) != null );
	}

	/**
	 * calcExp returns false until a stack is set.
	 */
	public void setStack( atomStack Stack )
	{
		_stack = Stack;
	}

	public void setHistory( atomInterHistory History )
	{
		_history = History;
	}

	public void setConst( atomList Const )
	{
		_const = Const;
	}

	/**
	 * makeTokens uses this list to classify names, and evalNode reads values from it, so set it
	 * before parsing.
	 */
	public void setVars( atomList Vars )
	{
		_vars = Vars;
	}

	/**
	 * makeTokens stores the 1-based start position as the node data. Nodes created later without
	 * data, such as an inserted '*' or the "100" divisor, give 0.
	 */
	private int getTokenPos( PNode n )
	{
		int res = 0;
		Object o = n.getData();
		if ( o != null ) res = ((Integer)o).intValue();
		return res;
	}
	
	/**
	 * Checks direct children only and stops at the first match.
	 */
	private boolean hasChildWithTag( PNode n, int Tag )
	{
		boolean res = false;
		if ( n != null )
		{
			PNode p = n.getFirstChild();
			while ( (p != null) && (res == false) )
			{
				if (p.getTag() == Tag)
					res = true;
				else
					res = false;
				p = p.getNext();
			}
		}
		return res;
	}
	
	/**
	 * Example: text "2+)" fails at position 3, substring(2) is ")", and the message reads "Error
	 * code 2 at pos.3 in: )".
	 */
	private void makeErrorMessage()
	{
		_errorStr = "Error code " + Integer.toString(_errorCode) 
				+ " at pos." + Integer.toString(_errorPos) +  " in: "
				+ ((_errorPos > 0) ? _expstr.substring(_errorPos - 1) : "?");
		atomUtils.logDebug(TAG, _errorStr );
	}

	/**
	 * Clears only the text, error fields and result; the tree, stack and lists keep their
	 * contents.
	 */
	public void reset()
	{
		_expstr = "";
		_errorCode = 0;
		_errorExp = "";
		_errorPos = 0;
		_errorStr = "";
		_result = atom.Null;
	}

	/**
	 * The order of passes matters. Implicit '*' must exist before functions take their
	 * parenthesis. Function calls must be single nodes before a unary minus takes its operand.
	 * '+/-' must be relabelled before the binary '-' pass would grab it. Brackets and separators
	 * are removed only after everything that inspects them has run. The first pass that fails
	 * skips the rest, and makeErrorMessage then runs.
	 */
	public boolean parseExpression( String Text ) 
	{
		boolean lResult = true;

		reset();
		
		atomUtils.logDebug(TAG, "parseExpression( \"%s\" ): making tokens...", Text);
		lResult = makeTokens( Text );
		atomUtils.logDebug(TAG, "After makeTokens()...");
		_exptree.print2Log();

		// Empty or blank input gives a root without children, so the parse fails with error code
		// 0.
		if (lResult == true)
			lResult = _exptree.getRoot().hasChildren();
		if (lResult == true)
			lResult = parseMissedOperators( _exptree.getRoot() );
		atomUtils.logDebug(TAG, "Before parsing Functions...");
		_exptree.print2Log();
		if (lResult == true)
			lResult = parseFunctions( _exptree.getRoot() );
		atomUtils.logDebug(TAG, "Before parsing Negation...");
		_exptree.print2Log();
		if (lResult == true)
			lResult = parseNegation( _exptree.getRoot() );
		atomUtils.logDebug(TAG, "Before parsing Operators...");
		_exptree.print2Log();
		if (lResult == true)
			lResult = parseOperators( _exptree.getRoot() );
		if (lResult == true)
			lResult = parseComplex( _exptree.getRoot() );
		if (lResult == true)
			lResult = parseAssignments( _exptree.getRoot() );
		atomUtils.logDebug(TAG, "Before parsing Left Parenthesises...");
		_exptree.print2Log();
		if (lResult == true)
			lResult = removeLeftParenth( _exptree.getRoot() );
		atomUtils.logDebug(TAG, "After parsing Left Parenthesises...");
		_exptree.print2Log();
		if (lResult == true)
			lResult = checkArgsCount( _exptree.getRoot() );
		atomUtils.logDebug(TAG, "After parsing the expression...");
		_exptree.print2Log();
		
		if (lResult == false)
			makeErrorMessage();
		return lResult;
	}

	/**
	 * Scans with a state variable, type. In the ttUnknown state the current character picks the
	 * token kind and the character is appended. In later states each character either extends the
	 * token or sets lStop. When lStop is set, the token is emitted without consuming that
	 * character, so it starts the next token on the next iteration. Returns false on the first bad
	 * character or when brackets stay open.
	 */
	public boolean makeTokens( String Text )
	{
		boolean lResult = true;

		PNode parent = null;

		_expstr = Text;
		_exptree.clear();
		
		String token = "";
		int len = Text.length();
		int j = 0;
		int pos = 0;
		int cparenth = 0;
		int cbracket = 0;
		int ccurly = 0;
		int type = ttUnknown;
		// Stack of open bracket characters, newest first, with '$' at the bottom, so a length of 1
		// means none is open. Example: after "([" it is "[($", and a ')' then sees '[' at the
		// front and fails with code 2.
		String br = "$"; // Dummy value to not use the empty string
		boolean lStop = false;
		boolean lDot = false;
		boolean lError = false;
		boolean lExit = false;
		
		while ( (lExit == false) && (lError == false) )
		{
			if ( j >= len )
			{
				lExit = true;
			}
			else
			{
				char z = Text.charAt(j);
				
				// pos records the 0-based start of the new token; it is stored 1-based when the
				// token is emitted.
				if ( type == ttUnknown )
				{
					pos = j;

					if ( (z >= '0') && (z <= '9') )
					{
						type = ttInteger;
						atomUtils.logDebug(TAG, "Starting Integer...");
					}
					else if ( z == '.' ) 
					{
						type = ttDouble;
						atomUtils.logDebug(TAG, "Starting Double...");
					}
					else if ( z == '#' ) 
					{
						type = ttBaseSign;
						atomUtils.logDebug(TAG, "Starting some Integer format...");
					}
					else if ( ( ((z >= 'A') && (z <= 'Z')) || ((z >= 'a') && (z <= 'z')) )
							|| (z == '\u03c0') ) 
					{
						type = ttSymbol;
						atomUtils.logDebug(TAG, "Starting Symbol...");
					}
					else if ( (z == '+') || (z == '-') || (z == '*') || (z == '/') || (z == '^') || (z == '%')
							|| (z == '&') || (z == '|') 
							|| (z == ':') || (z == '=')
							|| (z == '<') || (z == '>')
							|| (z == '!')
							|| (z == atomFunc.STO_CHR) )
					{ 
						type = ttOperator;
						atomUtils.logDebug(TAG, "Starting Operator " + z );
					}
					else if ( z == '"')
					{
						type = ttString;
						atomUtils.logDebug(TAG, "Starting String...");
					}
					else if ( z == '\'' )
					{
						type = ttExpression;
						atomUtils.logDebug(TAG, "Starting Expression...");
					}
					else if ( z == '_' )
					{
						type = ttMeasure;
						atomUtils.logDebug(TAG, "Starting Measure...");
					}
					else if ( z == '(' )
					{
						// The opener is counted and pushed onto br. The one-character token ends
						// on the next character.
						type = ttLParenth;
						br = "(" + br;
						atomUtils.logDebug(TAG, "Getting Left Parenth... " + z);
						cparenth++;
					}
					else if ( z == ')' )
					{
						type = ttRParenth;
						atomUtils.logDebug(TAG, "Getting Right Parenth... " + z);
						cparenth--;
						// A closing bracket must match the newest opener. Example: "(]" takes
						// cbracket to -1 and fails with code 3 at position 2.
						if ( (cparenth < 0) || (br.length() == 1) || (br.charAt(0) != '(') )
						{
							lError = true;
							_errorCode = 2;
							_errorPos = j + 1;
						}
						else
							br = br.substring(1);
					}
					else if ( z == '[' )
					{
						type = ttLBracket;
						br = "[" + br;
						atomUtils.logDebug(TAG, "Getting Left Bracket... " + z);
						cbracket++;
					}
					else if ( z == ']' )
					{
						type = ttRBracket;
						atomUtils.logDebug(TAG, "Getting Right Bracket... " + z);
						cbracket--;
						if ( (cbracket < 0) || (br.length() == 1) || (br.charAt(0) != '[') )
						{
							lError = true;
							_errorCode = 3;
							_errorPos = j + 1;
						}
						else
							br = br.substring(1);
					}
					else if ( z == '{' )
					{
						type = ttLCurly;
						br = "{" + br;
						atomUtils.logDebug(TAG, "Getting Left Curly... " + z);
						ccurly++;
					}
					else if ( z == '}' )
					{
						type = ttRCurly;
						atomUtils.logDebug(TAG, "Getting Right Curly... " + z);
						ccurly--;
						if ( (ccurly < 0) || (br.length() == 1) || (br.charAt(0) != '{') )
						{
							lError = true;
							_errorCode = 4;
							_errorPos = j + 1;
						}
						else
							br = br.substring(1);
					}
					else if ( (z == ';') || (z == ',') )
					{
						type = ttSeparator;
						atomUtils.logDebug(TAG, "Getting Separator... " + z);
					}
					else if ( z == ' ' )
					{
						type = ttSpace;
						atomUtils.logDebug(TAG, "Getting blank character..." );
					}
					else
					{
						// Any other character, such as a tab, stops the scan with code 5.
						_errorCode = 5;
						_errorPos = j + 1;
						lError = true;
					}
				}
				else if ( type == ttInteger )
				{
					// Example: "12.5_m" goes from Integer to Double at '.' and to Measure at '_',
					// and is emitted as one measure token.
					if ( (z < '0') || (z > '9') )
					{
						if ( (z == '.') && ( lDot == false) )
						{
							atomUtils.logDebug(TAG, "Changing Integer to Double...");
							type = ttDouble;
							lDot = true;
						}
						else if ( (z == 'E') )
							type = ttExponent;
						else if ( z == '_' )
							type = ttMeasure;
						else
							lStop = true;
					}
				}
				else if ( type == ttBaseSign )
				{
					// The '#' and the base letter stay in the token, so "#hFF" reaches evalNode
					// with the label "#hFF".
					if ( (z == 'b') || (z == 'B') )
					{
						atomUtils.logDebug(TAG, "Changing to BIN Integer...");
						type = ttBinInteger;
					}
					else if ( (z == 'o') || (z == 'O') )
					{
						atomUtils.logDebug(TAG, "Changing to OCT Integer...");
						type = ttOctInteger;
					}
					else if ( (z == 'h') || (z == 'H') )
					{
						atomUtils.logDebug(TAG, "Changing to HEX Integer...");
						type = ttHexInteger;
					}
					else
					{
						lError = true;
						_errorCode = 1;
						_errorPos = j + 1;
					}
				}
				else if ( type == ttBinInteger )
				{
					if ( (z == '0') || (z == '1') )
						lStop = false; // Although continue because may be more than 1 digit in number
					else
						lStop = true;
				}
				else if ( type == ttOctInteger )
				{
					if ( (z >= '0') && (z <= '7') )
						lStop = false; // Although continue because may be more than 1 digit in number
					else
						lStop = true;
				}
				else if ( type == ttHexInteger )
				{
					if ( (z >= '0') && (z <= '9') )
						lStop = false; // Although continue because may be more than 1 digit in number
					else if ( (z >= 'a') && (z <= 'f') )
						lStop = false;
					else if ( (z >= 'A') && (z <= 'F') )
						lStop = false;
					else
						lStop = true;
				}
				else if ( type == ttDouble )
				{
					if ( (z < '0') || (z > '9') )
					{
						if ( z == '.' )
						{
							if ( lDot == false )
								lDot = true;
							else
							{
								lError = true;
								_errorCode = 1;
								_errorPos = j + 1;
							}
						}
						else if ( (z == 'E') )
							type = ttExponent;
						else if ( z == '_' )
							type = ttMeasure;
						else
							lStop = true;
					}
				}
				else if ( type == ttExponent )
				{
					// A '-' continues the number only right after E or e. "1E-5" stays one token,
					// while "1E5-2" splits at the '-' because the character before it is '5'.
					if ( (z < '0') || (z > '9') )
					{
						if ( (z == '-') && ( (Text.charAt(j - 1) == 'e') || (Text.charAt(j - 1) == 'E') ) )
							lStop = false; 
						else if ( z == '_' )
							type = ttMeasure;
						else
							lStop = true;
					}
				}
				else if ( type == ttMeasure )
				{
					// Letters, digits, '/', '^' and '*' continue a unit, so "23.5_m/s2" is one
					// token; "2_m*3" also keeps "*3" inside the measure.
					if ( ( (z < 'a') || (z > 'z') ) && ( (z < 'A') || (z > 'Z') )
							&& ( (z < '0') || (z > '9') ) &&
							(z != '/') && (z != '^') && (z != '*') )
						lStop = true;
				}
				else if ( type == ttOperator )
				{
					// '!' and '%' always end after one character. Any other operator character
					// also ends the token at the next character, so every operator token is one
					// character long except ":=".
					if ( (token.equals("!")) || (token.equals("%")) )
					{
						lStop = true;
					}
					else if ( (z == '+') || (z == '-') || (z == '*') || (z == '/') || (z == '^') || (z == '%') 
							|| (z == '&') || (z == '|') 
							|| (z == '<') || (z == '>') 
							|| (z == '!')
							|| (z == atomFunc.STO_CHR) )
					{ 
						lStop = true;
					}
					else if ( token.equals(":") && (z == '=') )
					{
						// The '=' is appended and consumed here because the stop path never
						// consumes the current character.
						token += z;
						j++;
						lStop = true;
					}
					else
						lStop = true;
				}
				else if ( type == ttSpace )
				{
					if ( z != ' ' )
						lStop = true;
				}
				else if ( (type == ttSeparator) ||
						(type == ttLParenth) || (type == ttRParenth) ||
						(type == ttLBracket) || (type == ttRBracket) ||
						(type == ttLCurly)   || (type == ttRCurly) )
				{
					// Brackets and separators are always one character.
					lStop = true;
				}
				else if ( type == ttSymbol )
				{
					// Letters and digits extend a symbol, so "x2" is one name, while "2x" splits
					// into 2 and x. A π after the first character ends the symbol.
					if ( !( ((z >= 'A') && (z <= 'Z')) || ((z >= 'a') && (z <= 'z')) ||
							((z >= '0') && (z <= '9')) ) )
					{
						if ( z == '\u03c0' )
							lStop = true;
						else
							lStop = true;
					}
				}
				else if ( type == ttString )
				{
					// The closing quote is appended and consumed. Everything between the quotes,
					// blanks included, stays in the token.
					if ( z == '"' ) 
					{
						token += z;
						j++;
						lStop = true;
					}
				}
				else if ( type == ttExpression )
				{
					if ( z == '\'' ) 
					{
						token += z;
						j++;
						lStop = true;
					}
				}

				// A name becomes a function, else a constant, else a variable, in that order; a
				// name found in none of these keeps ttSymbol.
				if ( lStop )
				{
					PNode n = new PNode( token );
					// Add result token to the parse tree
					if ( type == ttSymbol )
					{
						if ( isFunc(token) )
							type = ttFunction;
						else if ( isConst(token) )
							type = ttConstant;
						else if ( isVar(token) )
							type = ttVariable;
						// Else this is a new variable
					}
					n.setTag(type);
					n.setData(new Integer(pos+1) );

					// The opener becomes the parent of the following tokens.
					if ( (type == ttLParenth) || (type == ttLBracket) || (type == ttLCurly) )
					{
						_exptree.addNode(n, parent);
						parent = n;
					}
					else if ( (type == ttRParenth) || (type == ttRBracket) || (type == ttRCurly) )
					{
						// By this point the br check has guaranteed a matching opener, so parent
						// is that opener. The closer is added as its last child, and scanning
						// climbs back out.
						if ( parent != null )
						{
							_exptree.addNode(n, parent);
							parent = parent.getParent();
						}
					}
					else if ( type != ttSpace )
					{
						// Blanks only separate tokens and stay out of the tree.
						_exptree.addNode(n, parent);
					}

					// reset stop switcher
					lStop = false;
					lDot = false;
					// reset result token
					token = "";
					// reset "starting pos"
					pos = 0;
					// reset token type
					type = ttUnknown;
				}
				else
				{
					// Add character to current result token
					token += z;

					// On an error the text so far, including the offending character, is kept as
					// the error expression.
					if ( (lError == true) )
						_errorExp = token;
					
					// Increment position in text
					j++;
				}
			}
			
			// Has token? Trailing blanks are not one.
			if ( (lExit) && (token.length() > 0) && (type != ttSpace) )
			{
				PNode n = new PNode( token );
				if ( type == ttSymbol )
				{
					// Define correct token type
					if ( isFunc(token) )
						type = ttFunction;
					else if ( isConst(token) )
						type = ttConstant;
					else if ( isVar(token) )
						type = ttVariable;
				}
				n.setTag(type);
				n.setData(new Integer(pos+1) );
				_exptree.addNode(n, parent);
			}
		}
		
		if ( lError == true )
		{
			lResult = false;
			atomUtils.logDebug(TAG, "Error constructing expression tree!" );
		}
		else if ( (cparenth == 0) && (cbracket == 0) && (ccurly == 0) )
			atomUtils.logDebug(TAG, "Expression tree is OK!");
		else
		{
			lResult = false;
			_errorCode = 11;
			_errorPos = pos;
			String c;
			if ( cparenth > 0 )
				c = ")";
			else if ( cbracket > 0 )
				c = "]";
			else if ( ccurly > 0 )
				c = "}";
			else
				c = "?";
			atomUtils.logDebug(TAG, "Missing '" + c + "'" );
		}
		
		return lResult;
	}
	
	// Parse assignment expressions such as :=
	boolean parseAssignments( PNode parent )
	{
		boolean lResult = true;

		PNode n = _exptree.getFirstChild(parent);
		while ( ( n != null ) && (lResult == true) )
		{
			if ( n.hasChildren() )
				parseAssignments(n);
			
			if ( (n.getTag() == ttOperator) && (n.count() == 0) && (n.getLabel().equals(":=")) == true )
			{
				PNode l = n.getPrev();
				PNode r = n.getNext();
				if ( (l != null) && (r != null) )
				{
					atomUtils.logDebug(TAG, "Parsing [" + n.getLabel() + "] as assignment...\n");

					r.moveTo(n);
					l.setTag(ttExpression);
					l.setLabel(String.format("'%s'", l.getLabel()) );
					l.moveTo(n);
				}
			}
			
			if ( (n.getTag() == ttOperator) && (n.count() == 0) && (n.getLabel().equals(atomFunc.STO_STR)) == true )
			{
				PNode l = n.getPrev();
				PNode r = n.getNext();
				if ( (l != null) && (r != null) )
				{
					atomUtils.logDebug(TAG, "Parsing [" + n.getLabel() + "] as assignment...\n");

					l.moveTo(n);
					r.setTag(ttExpression);
					r.setLabel(String.format("'%s'", r.getLabel()) );
					r.moveTo(n);
				}
			}
			
			// Get next sibling node
			n = n.getNext();
		}

		return lResult;
	}
	
	// Parse and replace missed operators, such as 2pi ( means 2*pi )
	// and 2sin( means 2*sin( )
	boolean parseMissedOperators( PNode parent )
	{
		boolean lResult = true;

		PNode n = _exptree.getFirstChild(parent);
		while ( n != null )
		{
			// Try to process node recursively
			if ( n.hasChildren() )
				parseMissedOperators(n);
			
			// Check for the following sequence of tokens: INTEGER|DOUBLE|EXPONENT|CONST|VAR|LPARENTH + CONST|VAR|FUNC|LPARENTH.
			// If the sequence is available then add default multiplication token ('*')
			PNode cur = n;
			n = n.getNext();
			if ( (cur != null) && (n != null) )
			{
				int ptag = cur.getTag();
				int ntag = n.getTag();
				if ( ( (ptag == ttInteger) || (ptag == ttDouble) || (ptag == ttExponent) || 
						(ptag == ttConstant) || (ptag == ttVariable) || (ptag == ttLParenth) ) &&
					 ( (ntag == ttConstant) || (ntag == ttVariable) || (ntag == ttFunction) || (ntag == ttLParenth) ) )
				{
					PNode x = new PNode( "*" );
					x.setTag(ttOperator);
					PNode.insertChildAfter(x, cur);
				}	
			}			
		}

		return lResult;
	}
	
	/**
	 * Runs after parseOperators, so "(1,2)" holds 1, ',', 2 and ')', exactly four children. Such a
	 * group is wrapped in an R2C function node unless its parent is a function; after
	 * parseFunctions the argument list of "f(1,2)" has the function as parent. n is set to the
	 * wrapper so that the walk continues after it.
	 */
	boolean parseComplex( PNode parent )
	{
		boolean lResult = true;

		PNode n = parent.getFirstChild();
		while ( ( n != null ) && (lResult == true) )
		{
			// Try to process node recursively
			if ( n.hasChildren() )
				lResult = parseComplex(n);
			
			// Check if this is a left parenth with two or more arguments whose parent is not a function
			if ( (n.getTag() == ttLParenth) && (hasChildWithTag(n, ttSeparator) == true) && (n.count() >= 4) )
			{
				PNode p = n.getParent();
				if ( (p != null) && (p.getTag() != ttFunction) )
				{
					int pos = getTokenPos(n);
					atomUtils.logDebug(TAG, "Adding (1) [R2C] function at pos: " + pos + 
							" before [n.label=" + n.getLabel() + ";n.count=" +
							n.count() + "]; [p.label=" +
							p.getLabel() + ";p.tag=" + p.getTag() + "]\n");
					
					PNode x = new PNode("R2C");
					x.setTag(ttFunction);
					x.setData(new Integer(pos) );
					_exptree.insertNodeBefore(x, n);
					n.moveTo(x);

					n = x;
				}
			}
			
			// Get next sibling node
			n = n.getNext();
		}
		
		return lResult;
	}
	
	// Parse unary negation
	boolean parseNegation( PNode parent )
	{
		boolean lResult = true;
		
		if ( _exptree != null )
		{
			PNode n = _exptree.getFirstChild(parent);
			while ( (n != null) && (lResult == true) )
			{
				if ( n.hasChildren() )
					lResult = parseNegation(n);
				// Get sibling node
				n = n.getNext();
			}
			
			n = _exptree.getFirstChild(parent);
			while ( ( n != null ) && (lResult == true) )
			{
				// Process only operators
				if ( (n.getTag() == ttOperator) && (n.count() == 0) && (n.getLabel().equals("-")) == true )
				{
					PNode l = n.getPrev();
					PNode r = n.getNext();
					
					if ( (l == null) && (r != null) )
					{
						atomUtils.logDebug(TAG, "Changing [-] to Negation because --> (l == null && r != null)\n");
						n.setLabel("+/-");
					}
					else if ( (l != null) && (r != null) && 
							((l.getTag() == ttSeparator) || (l.getTag() == ttOperator)) )
					{
						atomUtils.logDebug(TAG, "Changing [-] to Negation because --> (l.getTag() == ttSeparator or ttOperator)\n");
						n.setLabel("+/-");
					}
				}
				
				// Get sibling node
				n = n.getNext();
			}
			
			n = _exptree.getFirstChild(parent);
			while ( ( n != null ) && (lResult == true) )
			{
				if ( (n.getTag() == ttOperator) && (n.count() == 0) && (n.getLabel().equals("+/-")) == true )
				{
					PNode r = n.getNext();					
					atomUtils.logDebug(TAG, "Making [%s] an operand of '+/-' operator", r.getLabel());
					r.moveTo(n);
				}
				
				// Get sibling node
				n = n.getNext();
			}
		}
		else
			lResult = false;
		
		return lResult;
	}

	/**
	 * Each pass goes left to right over the siblings, in precedence order: '%', '!', '^', '*' and
	 * '/', then '+' and '-'. Once an operator takes its neighbours it has children, so later
	 * operators see it as one operand. Example: "1+2*3" gives *(2,3) first, then +(1,*(2,3)).
	 * "8-2-1" gives -(-(8,2),1), and "2^3^2" likewise groups left first.
	 */
	boolean parseOperators( PNode parent )
	{
		boolean lResult = true;

		if ( _exptree == null )
			lResult = false;
		else
		{
			PNode n = _exptree.getFirstChild(parent);
			while ( ( n != null ) && (lResult == true) )
			{
				// Go recursively
				if ( n.hasChildren() )
					lResult = parseOperators(n);
				// Get sibling node
				n = n.getNext();
			}
			
			// Process '%'
			n = _exptree.getFirstChild(parent);
			while ( ( n != null ) && (lResult == true) )
			{
				// Example: "50%" becomes '/' holding 50 and a new "100" double node. Its count is
				// then nonzero, so the '/' pass skips it.
				if ( (n.getTag() == ttOperator) && (n.count() == 0) && (n.getLabel().equals("%")) == true )
				{
					PNode l = n.getPrev();
					if ( (l != null) && ( (l.getTag() == ttInteger) || (l.getTag() == ttDouble) ) )
					{
						atomUtils.logDebug(TAG, "Parsing [%] (l.getTag() == ( ttInteger || ttDouble )\n");
						
						n.setLabel("/");
						l.moveTo(n);
						PNode h = new PNode();
						h.setLabel("100");
						h.setTag(ttDouble);
						h.moveTo(n);
					}
				}
				// Get sibling node
				n = n.getNext();
			}

			// Process postfix '!'
			n = _exptree.getFirstChild(parent);
			while ( ( n != null ) && (lResult == true) )
			{
				// Postfix '!' takes only an integer literal on its left; any other left side
				// leaves it without children.
				if ( (n.getTag() == ttOperator) && (n.count() == 0) && (n.getLabel().equals("!")) == true )
				{
					PNode l = n.getPrev();
					if ( (l != null) && ( (l.getTag() == ttInteger) ) )
					{
						atomUtils.logDebug(TAG, "Parsing [%] (l.getTag() == ttInteger)\n");
						
						l.moveTo(n);
					}
				}
				// Get sibling node
				n = n.getNext();
			}
			
			// Process '^' operator
			n = _exptree.getFirstChild(parent);
			while ( ( n != null ) && (lResult == true) )
			{
				if ( (n.getTag() == ttOperator) && (n.count() == 0) && (n.getLabel().equals("^")) == true )
				{
					PNode l = n.getPrev();
					PNode r = n.getNext();
					if ( (l != null) && (r != null) )
					{
						l.moveTo(n);
						r.moveTo(n);
					}
				}
				// Get sibling node
				n = n.getNext();
			}

			n = _exptree.getFirstChild(parent);
			while ( ( n != null ) && (lResult == true) )
			{
				if ( (n.getTag() == ttOperator) && (n.count() == 0) && ( (n.getLabel().equals("*")) || (n.getLabel().equals("/")) ) )
				{
					PNode l = n.getPrev();
					PNode r = n.getNext();

					if ( (l != null) && (r != null) )
					{
						atomUtils.logDebug(TAG, "Parsing [" + n.getLabel() + "] as two-operand...\n");
						
						// Move left operand first
						l.moveTo(n);

						// Move second right operand
						r.moveTo(n);
					}
				}
				// Get sibling node
				n = n.getNext();
			}
			
			// Process '+' and '-' operators
			n = _exptree.getFirstChild(parent);
			while ( ( n != null ) && (lResult == true) )
			{
				if ( (n.getTag() == ttOperator) && (n.count() == 0) && ( (n.getLabel().equals("+")) || (n.getLabel().equals("-")) ) )
				{
					PNode l = n.getPrev();
					PNode r = n.getNext();

					if ( (l != null) && (r != null) )
					{
						atomUtils.logDebug(TAG, "Parsing [" + n.getLabel() + "] as two-operand...\n");
						
						// Move left operand first
						l.moveTo(n);

						// Move second right operand
						r.moveTo(n);
					}
				}
				// Get sibling node
				n = n.getNext();
			}
		}
		
		return lResult;
	}
	
	// Process functional tokens and nodes
	boolean parseFunctions( PNode parent )
	{
		boolean lResult = true;

		PNode n = _exptree.getFirstChild(parent);
		while ( ( n != null ) && (lResult == true) )
		{
			if ( ( (n.getTag() == ttLParenth) || (n.getTag() == ttLBracket) ) && (n.count() > 0) )
				lResult = parseFunctions(n);

			// Get sibling node
			n = n.getNext();
		}
		
		n = _exptree.getFirstChild(parent);
		while ( ( n != null ) && (lResult == true) )
		{
			if ( n.getTag() == ttFunction )
			{
				// Function has argument ( left parenthesis )?
				PNode r = n.getNext();
				if ( (r != null) && (r.getTag() == ttLParenth) )
				{
					r.moveTo(n);
				}
			}
			// Get sibling node
			n = n.getNext();
		}

		return lResult;
	}

	/**
	 * Operators are looked up by their label, so "+" with two children must match the argc that
	 * atomFunc gives for "+". Separators and ')' are left out of the count in case any remain. A
	 * function or operator without children also fails with code 10.
	 */
	boolean checkArgsCount( PNode parent )
	{
		boolean lResult = true;

		PNode n;
		if ( parent == null )
			n = _exptree.getRoot();
		else
			n = parent.getFirstChild();

		// Loop through sibling nodes
		while ( ( n != null ) && (lResult == true) )
		{
			if ( n.hasChildren() )
				lResult = checkArgsCount(n);
			
			// Check argument count of functions and operators
			if ( lResult == true )
			{
				String label = n.getLabel();
				int tag = n.getTag();
				if ( (tag == ttFunction) || (tag == ttOperator) )
				{
					if ( n.hasChildren() )
					{
						atomFunc func = atomFunc.getFuncByName(label);
						PNode ch = n.getFirstChild();
						int argc = 0;
						while ( ch != null )
						{
							if ( (ch.getTag() != ttSeparator) && (ch.getTag() != ttRParenth) )
								argc++;
							ch = ch.getNext();
						}

						if ( argc != func.argc() )
						{
							lResult = false;
							_errorCode = 10;
							_errorPos = getTokenPos(n);
						}
						else
							atomUtils.logDebug(TAG, "Arg count check: " + 
									"Node=[" + label + "]" +
									"; Need " + func.argc() + 
									" args, found " + argc);
					}
					else
					{
						lResult = false;
						_errorCode = 10;
						_errorPos = getTokenPos(n);
					}
				}
			}
			
			n = n.getNext();
		}
		
		return lResult;
	}
	
	
	// Remove left parenthises and separators
	// and move some kids down
	boolean removeLeftParenth( PNode parent )
	{
		boolean lResult = true;

		PNode n;
		if ( parent == null )
			n = _exptree.getRoot();
		else
			n = parent.getFirstChild();
		
		// Move children of left parenthis
		while ( n != null )
		{
			if ( (n.getTag() == ttLParenth) && (n.hasChildren()) )
			{
				PNode child = n.detachNodes();
				PNode.insertChildAfter(child, n);
			}
			n = n.getNext();
		}

		// Drop parenthesises and separators
		if ( parent == null )
			n = _exptree.getRoot();
		else
			n = parent.getFirstChild();

		PNode x;
		while ( n != null )
		{
			x = n.getNext();
			if ( (n.getTag() == ttRParenth) || (n.getTag() == ttSeparator) || (n.getTag() == ttLParenth) )
			{
				parent.deleteChild(n);
			}
			n = x;
		}

		// Get kids recursively
		if ( parent == null )
			n = _exptree.getRoot();
		else
			n = parent.getFirstChild();

		while ( n != null )
		{
			if ( n.hasChildren() )
				lResult = removeLeftParenth(n);

			n = n.getNext();
		}
		
		return lResult;
	}
	
	/**
	 * Children are evaluated before the node itself, so operands are on the stack when their
	 * operator runs. Example: +(1,*(2,3)) pushes 1, pushes 2 and 3, evaluates '*' to 6, then '+'
	 * to 7. The walk stops at the first failing node, and a failure in a subtree is passed up.
	 */
	public boolean evalNode(PNode parent)
	{
		boolean lResult = true;
		PNode n;
		if ( parent == null )
			n = _exptree.getRoot();
		else
			n = parent.getFirstChild();
		
		boolean lError = false;
		while ( (n != null) && (lError == false) )
		{
			// Evaluate node recursively, if available...
			if ( n.hasChildren() )
				if ( evalNode(n) == false )
					lError = true;

			if ( lError == false )
			{
				int tag = n.getTag();
				String label = n.getLabel();
				switch ( tag )
				{
					case ttInteger:
						// Labels that isNumericStr rejects but isDoubleStr accepts are pushed as
						// doubles, and the node is retagged.
						if ( atomUtils.isNumericStr(label) )
						{
							atom a = new atom( Integer.parseInt(label) );
							atomUtils.logDebug(TAG, "Pushing Integer [" + a + "]..." );
							_stack.push(a);
							}
						else if ( atomUtils.isDoubleStr( label ) )
						{
							// Try to parse integer number as double
							n.setTag(ttDouble);
							atom a = new atom( atomUtils.String2Double(label) );
							atomUtils.logDebug(TAG, "Pushing Integer as Double [" + a + "]..." );
							_stack.push(a);
						}
						else
						{
							lError = true;
							_errorCode = 16;
							_errorPos = getTokenPos(n);
							_errorExp = label;
							atomUtils.logError(TAG, "Error parsing integer [" + label + "]");
						}
						break;
						
					case ttBinInteger:
						if ( atomUtils.isBinStr(label) )
						{
							atom a = new atom( atomUtils.Bin2Int(label) );
							a.setFormat( atomFormat.afBin );
							atomUtils.logDebug(TAG, "Pushing Binary Integer [" + a + "]..." );
							_stack.push(a);
						}
						else
						{
							lError = true;
							_errorCode = 16;
							_errorPos = getTokenPos(n);
							_errorExp = label;
							atomUtils.logError(TAG, "Error parsing binary integer [" + label + "]");
						}
						break;
						
					case ttOctInteger:
						if ( atomUtils.isOctStr(label) )
						{
							atom a = new atom( atomUtils.Oct2Int(label) );
							a.setFormat( atomFormat.afOct );
							atomUtils.logDebug(TAG, "Pushing Octal Integer [" + a + "]..." );
							_stack.push(a);
						}
						else
						{
							lError = true;
							_errorCode = 16;
							_errorPos = getTokenPos(n);
							_errorExp = label;
							atomUtils.logError(TAG, "Error parsing octal integer [" + label + "]");
						}
						break;
						
					case ttHexInteger:
						if ( atomUtils.isHexStr(label) )
						{
							atom a = new atom( atomUtils.Hex2Int(label) );
							a.setFormat( atomFormat.afHex );
							atomUtils.logDebug(TAG, "Pushing Hex Integer [" + a + "]..." );
							_stack.push(a);
						}
						else
						{
							lError = true;
							_errorCode = 16;
							_errorPos = getTokenPos(n);
							_errorExp = label;
							atomUtils.logError(TAG, "Error parsing hex integer [" + label + "]");
						}
						break;
						
					case ttDouble:
						if ( atomUtils.isDoubleStr(label) )
						{
							atom a = new atom( atomUtils.String2Double(label) );
							atomUtils.logDebug(TAG, "Pushing Double Try=[" + label + "]; Get=[" + a + "]..." );
							_stack.push(a);
						}
						else
						{
							lError = true;
							_errorCode = 16;
							_errorPos = getTokenPos(n);
							_errorExp = label;
							atomUtils.logError(TAG, "Error parsing double [" + label + "]");
						}
						break;
						
					case ttExponent:
						if ( atomUtils.isExponentStr(label) )
						{
							atom a = new atom( atomUtils.ExpString2Double(label) );
							atomUtils.logDebug(TAG, "Pushing Exponential [" + a + "]..." );
							_stack.push(a);
						}
						else
						{
							lError = true;
							_errorCode = 16;
							_errorPos = getTokenPos(n);
							_errorExp = label;
							atomUtils.logError(TAG, "Error parsing exponential [" + label + "]");
						}
						break;
						
					case ttExpression:
						// The label is pushed whole, quotes included, as with the names quoted by
						// parseAssignments.
						if ( atomUtils.isExpressionStr(label) )
						{
							atom a = new atom( label );
							atomUtils.logDebug(TAG, "Pushing Expression [" + a + "]..." );
							_stack.push(a);
						}
						else
						{
							lError = true;
							_errorCode = 16;
							_errorPos = getTokenPos(n);
							_errorExp = label;
							atomUtils.logError(TAG, "Error parsing expression [" + label + "]");
						}
						break;
						
					case ttOperator:
						{
							atomUtils.logDebug(TAG, "Processing operator [" + label + "]");
						
							// Get function type
							atomFuncType func = atomFunc.getFuncTypeByName(label);
							// An unknown operator gives code 8; a failure reported by the stack
							// gives code 14.
							if ( func != atomFuncType.sfUnknown )
							{
								if ( _stack.Eval( func ) != atomStack.OK )
								{
									lError = true;
									_errorCode = 14;
									_errorPos = getTokenPos(n);
									atomUtils.logError(TAG, "Error (2) processing operator [" + label + "]");
								}
							}
							else
							{
								lError = true;
								_errorCode = 8;
								_errorPos = getTokenPos(n);
								_errorExp = label;
								atomUtils.logError(TAG, "Error (1) processing operator [" + label + "]");
							}
						}
						break;
						
					case ttFunction:
						{
							atomUtils.logDebug(TAG, "Processing function [" + label + "]");
						
							// Get function type
							atomFuncType func = atomFunc.getFuncTypeByName(label);
							if ( func != null )
							{
								if ( _stack.Eval( func ) != atomStack.OK )
								{
									lError = true;
									_errorCode = 15;
									_errorPos = getTokenPos(n);
									atomUtils.logError(TAG, "Error (2) processing function [" + label + "]");
								}
							}
							else
							{
								lError = true;
								_errorCode = 7;
								_errorPos = getTokenPos(n);
								_errorExp = label;
								atomUtils.logError(TAG, "Error (1) processing function [" + label + "]");
							}
						}
						break;
						
					case ttVariable:
						// Values are read now, at evaluation time, not at parse time. A missing
						// name gives code 8, and a missing list gives code 9.
						if (_vars != null)
						{
							atom a = _vars.getAtom(n.getLabel()); 
							if ( a != null )
							{
								atomUtils.logDebug(TAG, "Pushing Variable [" + n.getLabel() + "]=[" + a.toString() + "]..." );
								_stack.push(a);
							}
							else
							{
								_errorCode = 8;
								_errorPos = getTokenPos(n);
								lError = true;
							}
						}
						else
						{
							_errorCode = 9;
							_errorPos = getTokenPos(n);
							lError = true;
						}
						break;
						
					case ttConstant:
						if (_const != null)
						{
							atom a = _const.getAtom(n.getLabel()); 
							if ( a != null)
							{
								atomUtils.logDebug(TAG, "Pushing Constant [" + n.getLabel() + "]=[" + a.toString() + "]..." );
								_stack.push(a);
							}
							else
							{
								_errorCode = 8; // Unknown token
								_errorPos = getTokenPos(n);
								lError = true;
							}
						}
						else
						{
							_errorCode = 9;
							_errorPos = getTokenPos(n);
							lError = true;
						}
						break;
						
					// Separators and brackets left in the tree push nothing.
					case ttSeparator:
						atomUtils.logDebug(TAG, "Skipping Separator...");
						break;
						
					case ttLParenth:
					case ttRParenth:
					case ttLBracket:
					case ttRBracket:
					case ttLCurly:
					case ttRCurly:
						// Brackets need no evaluation
						break;

					// Tokens that keep ttSymbol, ttString or ttMeasure end here with code 6.
					// Example: an unknown name x.
					default:
						_errorCode = 6; // Unknown token
						_errorPos = getTokenPos(n);
						_errorExp = n.getLabel();
						lError = true;
						break;
				}

				// Get next sibling
				n = n.getNext();
			}
		}

		if ( lError == true )
			lResult = false;

		return lResult;
	}

	/**
	 * Runs only when a stack is set, the tree is not empty and no error is pending, so
	 * parseExpression must succeed first. Only the top of the stack becomes the result. If
	 * evaluation succeeds but leaves the stack empty, the result keeps the value that reset gave
	 * it.
	 */
	public boolean calcExp()
	{
		boolean lResult = false;
		
		if ( (_stack != null) && (_exptree.getRoot().countAll() > 0) && (_errorCode == 0) )
		{
			lResult = evalNode( _exptree.getRoot() );

			if ( (lResult == true) && (_stack.count() > 0) )
			{			
				atomUtils.logDebug(TAG, "Calculation OK!");
				_result = _stack.pop();
				atomUtils.logDebug(TAG, "Result is [" + _result + "]...");
			}
		}
		
		if (_errorCode > 0)
			makeErrorMessage();
		
		return lResult;
	}
}

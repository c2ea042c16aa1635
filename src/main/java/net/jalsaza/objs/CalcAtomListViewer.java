/*
 * Shows a titled, scrollable list of named values, lets the user move a selection and edit or
 * delete entries, and hands the selected value back to the screen that opened the list. The list,
 * title, format and precision are set from outside. Then activate records the previous screen,
 * sizes the scroll bar and picks the function keys. The selection is kept as a window start _disp
 * plus a row offset _pos, and drawing, editing, deleting and returning all act on index _disp +
 * _pos. During editing, keys reach an inline input line first, and the parsed result is written
 * back into the list.
 */
package net.jalsaza.objs;

import android.graphics.Rect;

import net.jalsaza.math.atom;
import net.jalsaza.math.atomList;
import net.jalsaza.math.atomUtils;

public class CalcAtomListViewer extends CalcObject
{
  private static final String TAG = "JalsaZa.CalcAtomListViewer";

  /**
   * Digits passed to asString when the format is NAME_VALUE.
   */
  private int _prec = 9;
  /**
   * Defaults to 0, which matches neither NAME_VALUE nor NAME_DESCR, so getStringAt yields empty
   * strings until setFormat is called.
   */
  private int _format;
  private atomList _atoms;
  private String _title;
  /**
   * Set on each activate. The previous screen's name chooses the label of key 5 and what Enter and
   * OK do with the selected atom.
   */
  private CalcObject _prevObj;
  private String _prevName;

  /**
   * _pos is the selected row within the visible window, from 0 to rows - 2. _disp is the list
   * index of the first visible entry.
   */
  protected int _pos;
  protected int _disp;

  private CalcScrollBar _scroll;

  /**
   * While true, the selected row hosts the input line, and actions go to that line before the
   * viewer's own handling.
   */
  private boolean _editing = false;

  /**
   * Values for setFormat: show each atom's value, or its description.
   */
  public static final int NAME_VALUE = 1;
  public static final int NAME_DESCR = 2;
  
  
  public CalcAtomListViewer(CalcHandler Owner, CalcObject Parent, String Name)
  {
    super(Owner, Parent, Name);
    
    initialize();
  }
  
  
  public CalcAtomListViewer(CalcObject Parent)
  {
    super(Parent);

    initialize();
  }
  
  
  public CalcAtomListViewer(CalcObject Parent, String Name)
  {
    super(Parent, Name);
    
    initialize();
  }
  
  
  /**
   * Shared by all three constructors. The selection starts at the first entry, and the input line
   * gets its bounds only when edit runs.
   */
  private void initialize()
  {
    _scroll = new CalcScrollBar(this);
    _inpLine = new CalcInputLine(this);
    _inpLine.setStyle(3);

    _pos = 0;
    _disp = 0;
  }
  
  
  /**
   * Uses the same rows - offset - 2 row formula that drawObject prints with, so the rectangle
   * covers the selected entry. Example: with 8 rows and _pos 2, this is row 4. When the scroll bar
   * is visible, the right edge is pulled in by the bar's width plus 5, so the highlight and the
   * input line stop short of it.
   */
  private Rect getSelectedRect()
  {
    Rect r = _lcd.getRowRect(_lcd.rows() - _pos - 2);

    if (_scroll.isVisible())
    {
      r.right = r.right - _scroll.width() - 5;
    }

    return r;
  }


  public void setFormat(int Format)
  {
    _format = Format;
  }


  public void setTitle(String Title)
  {
    _title = Title;
  }


  public void setAtomList(atomList Atoms)
  {
    _atoms = Atoms;
  }


  public void setPrecision(int Prec)
  {
    _prec = Prec;
  }


  public void setEditing(boolean Editing)
  {
    _editing = Editing;
  }


  /**
   * Rebuilds every key on each mode change. It needs _atoms set and _prevName filled in by
   * activate. An immune list gets no EDIT and no DEL, and outside editing key 5 appears only when
   * the previous screen is CalcRPN or CalcALG.
   */
  protected void setFuncKeys()
  {
    clearAllFuncKeys();

    if (_editing)
    {
      setFuncKey(2, CalcAction.baClear, "CLEAR");

      setFuncKey(4, CalcAction.baCancel, "CANCL");
      setFuncKey(5, CalcAction.baEnter, "OK");
    }
    else
    {
      if (!_atoms.isImmune())
      {
        setFuncKey(0, CalcAction.baEdit, "EDIT");
      }

      if (!_atoms.isImmune() && _atoms.canDelete())
      {
        setFuncKey(3, CalcAction.baDel, "DEL");
      }

      setFuncKey(4, CalcAction.baClose, "CLOSE");
      
      if (_prevName.equals("CalcRPN"))
      {
        setFuncKey(5, CalcAction.baOk, String.format("%cSTACK", '\u2192'));
      }
      else if (_prevName.equals("CalcALG"))
      {
        setFuncKey(5, CalcAction.baOk, String.format("%cEXPR", '\u2192'));
      }
    }
  }


  @Override
  public void activate()
  {
    super.activate();
    
    // Recorded on every activation, so Close, Cancel and OK return to the screen that opened the
    // viewer. When there is none, "?" is used, which matches neither special name.
    _prevObj = _owner.getPreviousObject();
    _prevName = _prevObj != null ? _prevObj.name() : "?";

    // The bar is shown only when there are more entries than the rows - 1 list rows. It is half of
    // a scaled 10 wide and runs down the usable height below the title. Example: 12 atoms on an
    // 8-row display give a bar over 12 entries with a page of 7.
    if (_atoms.length() > _lcd.rows() - 1)
    {
      int fw = CalcHandler.scaleWidth(10);
      int fh = _lcd.getNormalTextHeight();

      _scroll.setBounds(_lcd.width() - fw / 2 - 2, _lcd.usableTop() + fh + 2, fw / 2, _lcd.usableHeight() - fh - 4);
      _scroll.setParams(_atoms.length(), _lcd.rows() - 1);
      _scroll.setPos(_pos + _disp);
      _scroll.show();
    }
    else
    {
      _scroll.hide();
    }    
  
    // Runs after _prevName is set, because the key labels depend on it.
    setFuncKeys();
    
    atomUtils.logDebug(TAG, "atomList: [%d]", _atoms.tstamp());
    
    for (int j = 0; j < _atoms.length(); j++)
    {
      atomUtils.logDebug(TAG, "Pos=" + j + ": atomName=" + _atoms.getName(j));
    }
  }
  

  @Override
  public void drawObject()
  {
    String s;
    int rows = _lcd.rows();
    int cols = _lcd.cols();
    
    _lcd.clearUsable();
    
    // The title sits in a rounded box as tall as its text at the top of the usable area, centred
    // across the full width. The corner radius is half the text height, so a 15-pixel title gives
    // 7.
    Rect titleBounds = _lcd.getRealNormalTextBounds(_title);
    Rect titleRect = new Rect(_lcd.usableLeft() + 2, _lcd.usableTop(), _lcd.usableRight() - 2, _lcd.usableTop() + titleBounds.height() + 2);
    int halfHeight = (titleBounds.height() - 1) / 2;

    _lcd.drawRoundedRect(titleRect, halfHeight, halfHeight, false);

    _lcd.drawText((_lcd.width() - titleBounds.width()) / 2, titleRect.bottom - 1, _title, false, true);

    if (_atoms != null)
    {
      // One row is taken by the title, so rows-1 atoms fit.
      for (int j = 0; j < rows - 1; j++)
      {
        if (_disp + j < _atoms.length())
        {
          atom a = _atoms.getAtom(_disp + j);
          
          if (a != null)
          {
            // In edit mode the selected row prints only its label. The input line, placed after
            // that label by edit, draws the value.
            if (_editing && j == _pos)
            {
              s = String.format("%s:", a.name());
              _inpLine.draw();
            }
            else
            {
              s =  String.format("%s: %s", a.name(), getStringAt(_disp + j));
              // Lines longer than cols - 1 characters are cut to that length.
              if (s.length() > cols - 1)
              {
                s = s.substring(0, cols - 1);
              }
            }

            _lcd.printText(0, rows - j - 2, s);
          }
        }
      }

      _scroll.draw();

      // The highlight is drawn only outside edit mode. left is reset to 0 so the inversion starts
      // at the screen edge.
      if (!_editing)
      {
        Rect r = getSelectedRect();
        r.left = 0;
        _lcd.invertRect(r);
      }
    }

    super.drawObject();
  }


  /**
   * An open child gets every action. Otherwise, function-key presses are turned into their
   * actions, and in edit mode the input line may take the action first. Any action that reaches
   * the chain below counts as processed unless no branch matches it.
   */
  @Override
  public boolean execAction(CalcAction action)
  {
    boolean lProcessed;

    if (_child != null)
    {
      lProcessed = _child.execAction(action);
    }
    else
    {
      action = getFuncKeyAction(action);

      if (_editing && _inpLine.execAction(action))
      {
        lProcessed = true;
      }
      else
      {
        lProcessed = true;

        // Outside edit mode, Enter and OK both return the selected atom. The viewer activates the
        // previous screen, then pushes the atom on the stack for CalcRPN or inserts its name into
        // the input for CalcALG. In edit mode, Enter commits the typed text instead.
        if (action == CalcAction.baEnter)
        {
          if (!_editing)
          {
            if (_prevObj != null)
            {
              String prevName = _prevObj.name();
              atom a = _atoms.getAtom(_pos + _disp);

              _owner.activateObject(_prevObj);

              if (prevName.equals("CalcRPN"))
              {
                CalcHandler.getStack().push(a);
              }
              else if (prevName.equals("CalcALG"))
              {
                _prevObj.getInputLine().insertText(a.name());
              }
            }
          }
          else
          {
            finishEditing();
          }
        }
        else if (action == CalcAction.baOk)
        {
          if (!_editing && _prevObj != null)
          {
              String prevName = _prevObj.name();
              atom a = _atoms.getAtom(_pos + _disp);

              _owner.activateObject(_prevObj);

              if (prevName.equals("CalcRPN"))
              {
                CalcHandler.getStack().push(a);
              }
              else if (prevName.equals("CalcALG"))
              {
                _prevObj.getInputLine().insertText(a.name());
              }
          }
        }
        else if (action == CalcAction.baClose)
        {
          _owner.activateObject(_prevObj);
        }
        else if (action == CalcAction.baCancel)
        {
          // Passing null skips the write-back, so Cancel drops whatever was typed.
          if (_editing)
          {
            finishEditing(null);
          }
          else
          {
            _owner.activateObject(_prevObj);
          }
        }
        else if (action == CalcAction.baEdit)
        {
          if (!_editing && !_atoms.isImmune())
          {
            this.edit();
          }
        }
        else if (action == CalcAction.baDel)
        {
          // X is protected by name, compared ignoring case.
          if (_atoms.getName(_pos + _disp).equalsIgnoreCase("X"))
          {
            showErrorMessage("Variable X cannot be deleted!");
          }
          else
          {
            _atoms.deleteAtom(_pos + _disp);
            
            // If the last entry was removed, the selection points one past the end, and moving up
            // restores it. Example: with 5 atoms and selection 4, the length drops to 4, which
            // equals the selection, so the selection moves to 3.
            if (_pos + _disp == _atoms.length()) moveUp(1);
            // The scroll bar follows the shorter list.
            activate();
          }
        }
        else if (action == CalcAction.baDown)
        {
          moveDown(1);
        }
        else if (action == CalcAction.baUp)
        {
          moveUp(1);
        }
        else
        {
          lProcessed = false;
        }
      }
    }

    return lProcessed;
  }

  
  /**
   * Returns "" for an index outside the list, or when the format is neither of the two constants.
   */
  public String getStringAt(int Index)
  {
    String s = "";

    if (Index >= 0 && Index < _atoms.length())
    {
      if (_format == NAME_VALUE)
      {
        s = _atoms.getAtom(Index).asString(_prec);
      }
      else if (_format == NAME_DESCR)
      {
        s = _atoms.getDescription(Index);
      }
    }

    return s;
  }
  
  
  /**
   * Starts editing the selected atom with its toString text, not the precision-limited text shown
   * in the list.
   */
  public void edit()
  {
    edit(_atoms.getAtom(_disp + _pos).toString());
  }


  /**
   * Bounds the input line to the selected row, starting after the pixel width of the "name: "
   * label that drawObject prints, so typed text follows the label. The cursor is placed after the
   * preset text.
   */
  public void edit(String Str)
  {
    Rect r = getSelectedRect();

    int w = _lcd.getNormalTextWidth(String.format("%s: ", _atoms.getName(_disp + _pos)));

    _inpLine.setBounds(new Rect(w, r.top, r.right, r.bottom));
    _inpLine.setBuffer(Str);
    _inpLine.cursorEnd();
    _editing = true;

    setFuncKeys();
  }
  
  
  public void finishEditing()
  {
    finishEditing(_inpLine.buffer());
  }


  /**
   * A non-null string is parsed with String2Atom and replaces the selected atom, while null leaves
   * the list unchanged. In both cases the input line is emptied and the normal keys return.
   */
  public void finishEditing(String Str)
  {
    if (Str != null)
    {
      _atoms.setAtom(_disp + _pos, atomUtils.String2Atom(Str));
    }

    _inpLine.clear();
    _editing = false;
    
    setFuncKeys();
  }
  
  
  /**
   * Each step first grows _pos, up to the last list row (rows - 2) or the last atom. After that,
   * _disp advances while entries remain below. Example: with 8 rows and 10 atoms, repeated steps
   * stop _pos at 6 and raise _disp to 3, selecting index 9. Further steps change nothing.
   */
  private void moveDown(int Num)
  {
    while (Num > 0)
    {
      if (_pos < _lcd.rows() - 2 && _pos < _atoms.length() - 1)
      {
        _pos++;
      }
      else
      {
        if (_pos + _disp < _atoms.length() - 1)
        {
          _disp++;
        }
      }
            
      Num--;
    }
    
    _scroll.setPos(_pos + _disp);
  }


  /**
   * Mirror of moveDown: _pos falls to 0 first, then _disp shifts back until index 0 is selected.
   * Extra steps are ignored.
   */
  private void moveUp(int Num)
  {
    while (Num > 0)
    {
      if (_pos > 0)
      {
        _pos--;
      }
      else
      {
        if (_pos + _disp > 0)
        {
          _disp--;
        }
      }
            
      Num--;
    }

    _scroll.setPos(_pos + _disp);
  }
}

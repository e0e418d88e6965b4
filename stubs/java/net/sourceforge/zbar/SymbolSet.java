/* Stand-in for ZBar's SymbolSet: the symbols one scan found. */
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}

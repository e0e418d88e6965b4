/* Stand-in for ZBar's Symbol: one decoded code, with ZBar's numeric type. */
package net.sourceforge.zbar;

public class Symbol {
    public static final int QRCODE = 64;

    private final String data;
    private final int type;

    Symbol(String data, int type) {
        this.data = data;
        this.type = type;
    }

    public String getData() { return data; }
    public int getType() { return type; }
}

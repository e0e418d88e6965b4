/* Stand-in for the ZBar scanner's BarcodeFormat: the symbol types by ZBar's numeric ids. */
package me.dm7.barcodescanner.zbar;

public final class BarcodeFormat {
    public static final BarcodeFormat NONE = new BarcodeFormat(0, "NONE");
    public static final BarcodeFormat EAN13 = new BarcodeFormat(13, "EAN13");
    public static final BarcodeFormat CODE128 = new BarcodeFormat(128, "CODE128");
    public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");
    private static final BarcodeFormat[] ALL = {NONE, EAN13, CODE128, QRCODE};

    private final int id;
    private final String name;

    private BarcodeFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }

    /**
     * Only four formats exist here, so ids of other ZBar symbol types give NONE, which the real
     * class recognises.
     */
    public static BarcodeFormat getFormatById(int id) {
        for (BarcodeFormat format : ALL) {
            if (format.id == id) return format;
        }
        return NONE;
    }
}

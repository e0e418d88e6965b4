/* Stand-in for the ZBar scanner's Result: the text and format of one decoded code. */
package me.dm7.barcodescanner.zbar;

public class Result {
    private String contents;
    private BarcodeFormat barcodeFormat;

    public String getContents() { return contents; }
    public void setContents(String contents) { this.contents = contents; }
    public BarcodeFormat getBarcodeFormat() { return barcodeFormat; }
    public void setBarcodeFormat(BarcodeFormat format) { this.barcodeFormat = format; }
}

/*
 * Plain data holder for one product record: ID, class name, barcode, unit, name, currency and
 * suggested price. Every field is a String and can be reached both as a public field and through
 * matching getter/setter pairs, which read and write the same field without checks.
 */
package inventory.model;

public class Product {
    /**
     * The fields are public, so callers can bypass the setters. Both ways change the same value.
     */
    public String ProdID;
    public String ClassName;
    public String BarCodeID;
    public String Unit;
    public String ProdName;
    public String CurrID;
    /**
     * The price is kept as text, and no parsing or number check is done here.
     */
    public String SuggestPrice;


    public String getProdID() {
        return ProdID;
    }

    public void setProdID(String prodID) {
        ProdID = prodID;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public String getBarCodeID() {
        return BarCodeID;
    }

    public void setBarCodeID(String barCodeID) {
        BarCodeID = barCodeID;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getProdName() {
        return ProdName;
    }

    public void setProdName(String prodName) {
        ProdName = prodName;
    }

    public String getCurrID() {
        return CurrID;
    }

    public void setCurrID(String currID) {
        CurrID = currID;
    }

    public String getSuggestPrice() {
        return SuggestPrice;
    }

    public void setSuggestPrice(String suggestPrice) {
        SuggestPrice = suggestPrice;
    }
}

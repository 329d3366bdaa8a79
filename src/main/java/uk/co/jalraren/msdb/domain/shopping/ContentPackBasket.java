/*
 * Pairs a content pack with the way it is being bought, either cash, a rental period, a trial or a
 * permanent points purchase. The type drives the points price and the label text. When no type is
 * set, getType falls back to the older pointsPay flag. The content pack must be set before
 * setType, getPointsPrice or toString are called, since each of them reads it.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;

public class ContentPackBasket implements Serializable {

    public enum Type {
        CASH, FOREVER, YEAR, QUARTER, MONTH, TRIAL, DAY
    }
    private ContentPack contentPack;
    private boolean pointsPay;
    private Type type;

    /**
     * @return the contentPack
     */
    public ContentPack getContentPack() {
        return contentPack;
    }

    /**
     * @param contentPack the contentPack to set
     */
    public void setContentPack(ContentPack contentPack) {
        this.contentPack = contentPack;
    }

    /**
     * @return whether this item is paid with points
     */
    public boolean isPointsPay() {
        // Every type except CASH counts as points, including the rentals and TRIAL.
        return this.getType() != Type.CASH;
    }

    /**
     * @param pointsPay the pointsPay to set
     */
    @Deprecated
    public void setPointsPay(boolean pointsPay) {
        this.pointsPay = pointsPay;
        // Keeps type in step with the flag: true becomes FOREVER and false becomes CASH, so the
        // flag alone rarely decides getType.
        setType(pointsPay ? Type.FOREVER : Type.CASH);
    }

    /**
     * Integer division truncates. For a pack priced at 250 points, DAY gives 2, MONTH gives 25,
     * and every other type gives 250.
     */
    public int getPointsPrice() {
        switch (this.getType()) {
            case DAY:
                return contentPack.getLoyaltyPointPrice() / 100;
            case MONTH:
                return contentPack.getLoyaltyPointPrice() / 10;
            default:
                return contentPack.getLoyaltyPointPrice();
        }
    }

    @Override
    public String toString() {
        switch (this.getType()) {
            case DAY:
                return ("Day rental: " + contentPack.getName());
            case MONTH:
                return ("Month rental: " + contentPack.getName());
            case QUARTER:
                return ("Quarter rental: " + contentPack.getName());
            case YEAR:
                return ("Annual rental: " + contentPack.getName());
            case TRIAL:
                return ("Trial rental: " + contentPack.getName());
            default:
                return ("Purchase: " + contentPack.getName());
        }
    }

    /**
     * @return the type
     */
    public Type getType() {
        // falls back to pointsPay when no type is set
        return type != null ? type : pointsPay ? Type.FOREVER : Type.CASH;
    }

    /**
     * @param type the type to set
     */
    public void setType(Type type) {
        if (type != null) {
            switch (type) {
                case MONTH:
                case DAY:
                    // Month and day rentals become FOREVER when the pack is not rentable, so a
                    // later getType shows the downgrade.
                    this.type = contentPack.isRentable() ? type : Type.FOREVER;
                    break;
                default:
                    this.type = type;
            }
        } else {
            this.type = null;
        }
    }

    /**
     * @return the typeAsInt
     */
    public int getTypeAsInt() {
        // Relies on the declaration order of Type, so CASH is 0 and DAY is 6.
        return this.getType().ordinal();
    }

    /**
     * @param ord the ordinal of the type to set
     */
    public void setTypeAsInt(Integer ord) {
        // A null or out-of-range ordinal clears the type. The value is stored directly, without
        // the rentable check that setType applies.
        if (ord != null && ord >= 0 && ord < Type.values().length) {
            this.type = Type.values()[ord];
        } else {
            this.type = null;
        }
    }
}

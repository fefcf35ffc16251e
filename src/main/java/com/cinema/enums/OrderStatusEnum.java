/*
 * Maps OrderStatus integer codes to enum constants, each carrying a string resource id for
 * display; callers convert with fromInt and then read getTextId.
 */
package com.cinema.enums;

import com.cinema.activity.R;

/**
 * 订单状态
 */
public enum OrderStatusEnum {
    /**
     * Each constant's display text comes from R.string, and fromInt depends on these constant
     * names matching the strings it passes to valueOf.
     */
    Deleted(R.string.order_status_deleted), NoPay(R.string.order_status_nopay),
    HasPaid(R.string.order_status_haspaid),
    Completed(R.string.order_status_completed),
    HasExpired(R.string.order_status_hasexpired);


    final int textId;

    OrderStatusEnum(int textId) {
        this.textId = textId;
    }

    public int getTextId() {
        return textId;
    }

    /**
     * Looks constants up by name through valueOf. The default branch catches HasExpired (4) and
     * every unknown code, so 7 or -1 also yields HasExpired and the result is never null.
     */
    public static OrderStatusEnum fromInt(int status) {
        OrderStatusEnum statusMode;
        switch (status) {
            case OrderStatus.Deleted:
                statusMode = OrderStatusEnum.valueOf("Deleted");
                break;
            case OrderStatus.NoPay:
                statusMode = OrderStatusEnum.valueOf("NoPay");
                break;
            case OrderStatus.HasPaid:
                statusMode = OrderStatusEnum.valueOf("HasPaid");
                break;
            case OrderStatus.Completed:
                statusMode = OrderStatusEnum.valueOf("Completed");
                break;
            default:
                statusMode = OrderStatusEnum.valueOf("HasExpired");
        }
        return statusMode;
    }
}

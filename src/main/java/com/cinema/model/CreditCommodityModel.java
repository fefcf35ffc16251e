/*
 * Paged list of goods, with a count, a current index and the row entries held in the nested
 * CreditGoods type.
 */
package com.cinema.model;

import java.util.List;
import java.util.UUID;

public class CreditCommodityModel {
    public int count;
    public int current;
    public List<CreditGoods> rows;

    /**
     * Non-static inner class, so creating an instance needs an enclosing CreditCommodityModel.
     */
    public class CreditGoods {
        public UUID Id;

        public String MinPath;

        public int Price;

        public String Name;

        public String ExpireTime;

        public int Sort;

        public byte Type;
    }
}

/*
 * Serializable product shown inside a brand sale; its price and discount are nullable Double
 * values.
 */
package com.lorvalia.entities;

import java.io.Serializable;

public class ProductBrandProductInfo implements Serializable {
    public String ProductImg;
    public String Name;
    public Double NewPrice;
    //抢购折扣
    public Double disCount;
}

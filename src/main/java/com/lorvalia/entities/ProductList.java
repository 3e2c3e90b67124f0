/*
 * Serializable product row for list screens, carrying several image and link URLs, old and new
 * prices and a discount as nullable Doubles, integer flags and picture width and height.
 */
package com.lorvalia.entities;

import java.io.Serializable;

//产品列表
public class ProductList implements Serializable {
    public int Id;
    public String Name;
    public int SaleTotal;
    public String ProductImg;
    public String ProductImg1;
    public String SpreadUrl;
    public String ProductImgWX;
    public String ProductUrl;
    public Double OldPrice;
    public Double NewPrice;
    public Double Discount;
    public int PFrom;
    public int IsPromotion;
    public int IsBaoYou;
    public int picWidth;
    public int picHeight;
}

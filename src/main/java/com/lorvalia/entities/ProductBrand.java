/*
 * Serializable brand sale entry with its products; the end date is kept as a preformatted string
 * and the discount as a nullable Double.
 */
package com.lorvalia.entities;

import java.io.Serializable;
import java.util.List;

public class ProductBrand implements Serializable {
    public int brandId;
    //品牌名称
    public String Name;
    //品牌小图地址
    public String ImgUrlSml;
    //抢购截止时间
    public String  EndDateStr;
    //抢购折扣
    public Double DisCount;
    //抢购商品列表
    public List<ProductBrandProductInfo> ProductInfo;
}

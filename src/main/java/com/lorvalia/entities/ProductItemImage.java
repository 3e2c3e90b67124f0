/*
 * Serializable product image made of an id, a URL and an integer position.
 */
package com.lorvalia.entities;

import java.io.Serializable;

// 商品图片信息；
public class ProductItemImage implements Serializable {
    public int id;
    public String url;
    public int position;
}

package com.lorvalia.entities;

import java.io.Serializable;

// 商品分类信息；
public class ProductClass implements Serializable{
    //分类ID
    public int Id;
    //分类名称
    public String Name;
    //分类父级ID
    public int PId;
    //分类推荐标志
    public int Tui;
}

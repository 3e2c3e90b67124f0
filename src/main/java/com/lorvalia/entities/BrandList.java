/*
 * Serializable record of one brand with its id, texts, logo, style and image list; the like count
 * is stored as a string, not a number.
 */
package com.lorvalia.entities;

import java.io.Serializable;
import java.util.List;

public class BrandList implements Serializable {
    public int Id;
    // 品牌名称
    public String Title;
    // 品牌描述
    public String Description;
    // 品牌LOGO 图片
    public String LogoUrl;
    // 样式
    public String Style;
    // 点赞数
    public String LikeCounts;
    // 图片列表
    public List<String> ImgList;
}

package com.lorvalia.entities;

import java.io.Serializable;

// 广告位信息；
public class AdInfo implements Serializable {
    //广告要跳转到的分类
    public int ClassId;
    //广告要跳转到的分类名称
    public String className;
    //广告图片文件名
    public String imgUrl;
}

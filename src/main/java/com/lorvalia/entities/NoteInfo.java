package com.lorvalia.entities;

import java.io.Serializable;

// 公告栏信息；
public class NoteInfo implements Serializable {
    //公告的ID号
    public int NoteId;
    //标题
    public String Title;
    //简介
    public String TickerText;
    //公告的分类
    public int ActClass;
    //公告明细
    public String Detail;
}

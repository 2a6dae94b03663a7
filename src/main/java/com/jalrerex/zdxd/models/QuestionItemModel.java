package com.jalrerex.zdxd.models;

/**
 * 一条求助的摘要,字段与文章摘要相同;cover 为第一张图片
 */
public class QuestionItemModel extends HomeItemModel {
}

package com.chat.entity;

/**
 * 实体的基类
 * 
 */
public class Entity {
}

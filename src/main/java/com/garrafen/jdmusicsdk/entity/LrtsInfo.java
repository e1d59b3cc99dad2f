package com.garrafen.jdmusicsdk.entity;

/**
 * 懒人听书公共信息, the element type of LrtsEntityInfo's list; nothing reads its members.
 */
public class LrtsInfo {
}

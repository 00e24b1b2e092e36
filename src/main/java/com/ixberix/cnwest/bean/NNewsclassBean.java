package com.ixberix.cnwest.bean;

/**
 * 栏目（标签），与LabelBean相同
 */
public class NNewsclassBean extends LabelBean {
}

/*
 * Carries no fields or constructors of its own beyond Exception.
 */
package com.obtatec.database.framework;

/**
 * 数据库关闭等操作的受检异常
 *
 */
public class DatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

}

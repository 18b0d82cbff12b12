package com.obtatec.database.framework;

/**
 * 缓存数据库异常
 *
 */
public class DatabaseRuntimeException extends RuntimeException {

    /**
     * A fixed serial id keeps serialized instances readable as long as the class's fields stay the
     * same.
     */
    private static final long serialVersionUID = 4423968578336622375L;

    /**
     * 构造函数
     */
    public DatabaseRuntimeException() {
    }

    /**
     * 构造函数
     * @param detailMessage
     * @param throwable
     */
    public DatabaseRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * 构造函数
     * @param detailMessage
     */
    public DatabaseRuntimeException(String detailMessage) {
        // Unchecked, so it can be thrown without being declared. Here it reports setup errors such
        // as a reused table name or an incomplete column.
        super(detailMessage);
    }

    /**
     * 构造函数
     * @param throwable the throwable
     */
    public DatabaseRuntimeException(Throwable throwable) {
        super(throwable);
    }

}

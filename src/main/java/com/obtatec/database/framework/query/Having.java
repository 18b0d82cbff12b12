/*
 * Declares an empty public class with no fields or methods, so it carries no query state.
 */
package com.obtatec.database.framework.query;

public class Having {

}

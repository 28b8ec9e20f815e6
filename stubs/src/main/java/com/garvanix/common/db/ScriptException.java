/* Stand-in for the maker's framework exception com.garvanix.common.db.ScriptException (thrown by scripts the plug-in does not run). */
package com.garvanix.common.db;

public class ScriptException extends Exception {
}

/*
 * Base for command objects that carry a QDSError result and an untyped array of extra parameters,
 * both settable after construction.
 */
package com.bribedor.qds.connection.facade;

import com.bribedor.qds.connection.adapter.QDSError;

public abstract class QDSCommand {
    protected QDSError error;
    protected Object[] otherParams;

    protected QDSCommand() { }
    
    protected QDSCommand(QDSError error, Object[] otherParams) {
        super();
        
        this.otherParams = otherParams;
        this.error = error;
    }
    
    public QDSError getError() {
        return error;
    }
    
    public void setError(QDSError error) {
        this.error = error;
    }
    
    public Object[] getOtherParams() {
        return otherParams;
    }
    
    public void setOtherParams(Object[] otherParams) {
        this.otherParams = otherParams;
    }
    
    @Override
    public String toString() {
        // The array is concatenated directly, so it prints as an array reference rather than its
        // elements.
        return "{" + "Command: " + "[Super = [error = " + error + ", otherParams = " + otherParams + "]]";
    }
}

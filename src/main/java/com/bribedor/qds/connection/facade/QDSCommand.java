package com.bribedor.qds.connection.facade;

/**
 * Base for command objects: each carries the QDSError of its execution and any extra parameters.
 */
public abstract class QDSCommand {
    protected com.bribedor.qds.connection.adapter.QDSError error;
    protected Object[] otherParams;

    /**
     * Leaves both error and otherParams null.
     */
    protected QDSCommand() { }
    
    protected QDSCommand(com.bribedor.qds.connection.adapter.QDSError error, Object[] otherParams) {
        super();
        
        this.otherParams = otherParams;
        this.error = error;
    }
    
    public com.bribedor.qds.connection.adapter.QDSError getError() {
        return error;
    }
    
    public void setError(com.bribedor.qds.connection.adapter.QDSError error) {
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
        return "{" + "Command: " + "[Super = [error = " + error + ", otherParams = " + otherParams + "]]";
    }
}

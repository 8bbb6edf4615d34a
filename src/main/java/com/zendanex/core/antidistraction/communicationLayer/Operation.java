/*
 * Base for a network step: subclasses implement connect and execute and record failures in the
 * shared errorInfo field, which callers read through getErrorInfo once execute returns.
 */
package com.zendanex.core.antidistraction.communicationLayer;

import android.content.Context;

import java.io.IOException;

public abstract class Operation {
	protected Context myContext;
	protected ErrorInfo errorInfo;

	public Operation(Context myContext){
		this.myContext=myContext;
	}

	public abstract Object execute();

	public ErrorInfo getErrorInfo(){
		return errorInfo;
	}


    protected abstract void connect() throws IOException;
}

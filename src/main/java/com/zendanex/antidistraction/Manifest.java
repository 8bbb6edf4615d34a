package com.zendanex.antidistraction;

/** Class holding a definition for the permission com.zendanex.antidistraction.permission.C2D_MESSAGE */
public final class  Manifest {
	
    public static final class permission {
        /**
         * Full permission name, made of the app package plus ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE = "com.zendanex.antidistraction.permission.C2D_MESSAGE";
    }
}

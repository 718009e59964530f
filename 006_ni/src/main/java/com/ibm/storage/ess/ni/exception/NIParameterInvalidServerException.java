package com.ibm.storage.ess.ni.exception;

import java.lang.reflect.Array;

/**
 * A request parameter is invalid. The parameter is kept as text, so that the exception can be
 * sent to a client whatever the parameter's type.
 */
public class NIParameterInvalidServerException extends NIServerException
{
    /**
     * Text fixed at construction, so later changes to the passed object do not show in it.
     */
    private String parameter;
    private boolean lssMisMatch;

    public NIParameterInvalidServerException(int reason, Object parameter)
    {
        this(reason, parameter, null, false);
    }

    /**
     * @param lssMisMatch true when the volumes of a request lie in different LSSs
     */
    public NIParameterInvalidServerException(int reason, Object parameter, boolean lssMisMatch)
    {
        this(reason, parameter, null, lssMisMatch);
    }

    public NIParameterInvalidServerException(int reason, Object parameter, String detail)
    {
        this(reason, parameter, detail, false);
    }

    private NIParameterInvalidServerException(int reason, Object parameter, String detail,
            boolean lssMisMatch)
    {
        super(reason, detail);
        // For example new int[] {1, 2} becomes "[1,2]", and a null parameter becomes "null".
        this.parameter = describe(parameter);
        this.lssMisMatch = lssMisMatch;
    }

    /** Text of a parameter; an array lists its elements. */
    private static String describe(Object parameter)
    {
        if (parameter == null || !parameter.getClass().isArray())
            return String.valueOf(parameter);
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < Array.getLength(parameter); i++)
            sb.append(i > 0 ? "," : "").append(describe(Array.get(parameter, i)));
        return sb.append(']').toString();
    }

    public String getParameter()
    {
        return parameter;
    }

    public boolean isLSSMisMatch()
    {
        return lssMisMatch;
    }
}

/*
 * Pair of two objects fixed at construction and read back through a() and b().
 */
package com.dalrevel.utility;

public class Tuple
{
    private Object _a, _b;

    public Tuple(Object a, Object b)
    {
        _a = a;
        _b = b;
    }

    public Object a()
    {
        return _a;
    }

    public Object b()
    {
        return _b;
    }

    @Override
    public String toString()
    {
        return "(" + _a.toString() + ", " + _b.toString() + ")";
    }
}

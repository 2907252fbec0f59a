/*
 * Stand-in for the Icy host program, which no registry here serves: only the constants that
 * ImageDescriptor.inverse() switches on.
 */
package icy.type;

/**
 * None of Icy's DataType methods exist here, so code calling them would not build.
 */
public enum DataType {
    UBYTE,
    BYTE,
    USHORT,
    SHORT,
    UINT,
    INT,
    ULONG,
    LONG,
    FLOAT,
    DOUBLE,
    UNDEFINED;
}

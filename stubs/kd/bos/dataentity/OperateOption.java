/* Host platform stand-in: the options handed to an operation (the module hands none). */
package kd.bos.dataentity;

public class OperateOption {
}

/* Host platform stand-in: kinds of runtime metadata (network-control operations group mutexes). */
package kd.bos.entity;

public enum RuntimeMetaType {
    NetCtrlOperate
}

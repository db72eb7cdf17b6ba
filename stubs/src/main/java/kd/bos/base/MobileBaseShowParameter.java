/* Host stand-in: mobile show parameter of a base-data form. */
package kd.bos.base;

public class MobileBaseShowParameter extends BaseShowParameter {
}

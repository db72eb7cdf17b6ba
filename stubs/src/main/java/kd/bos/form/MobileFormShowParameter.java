/* Host stand-in: show parameter of a mobile form. */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}

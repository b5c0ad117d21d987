/*
 * Serializable type with no fields of its own beyond serialVersionUID.
 */
package cn.norvanor.imusx;

import java.io.Serializable;

public class UserBasicInfo implements Serializable {

  private static final long serialVersionUID = 1L;
}

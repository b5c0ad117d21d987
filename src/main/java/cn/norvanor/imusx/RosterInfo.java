/*
 * Empty serializable type with only a serialVersionUID; it carries no data.
 */
package cn.norvanor.imusx;

import java.io.Serializable;

public class RosterInfo implements Serializable {

  private static final long serialVersionUID = 1L;
}

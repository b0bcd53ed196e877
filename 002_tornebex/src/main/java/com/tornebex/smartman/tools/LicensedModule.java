/*
 * Enumerates the two licensable modules; the constants carry no data.
 */
package com.tornebex.smartman.tools;

public enum LicensedModule {
  DalvavioMobileControl,
  DalvavioMobileControlAdvanced
}

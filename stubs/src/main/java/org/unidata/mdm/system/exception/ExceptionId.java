/* Stand-in for the MDM platform class of this name: the platform loads this module and cannot be had here. */
package org.unidata.mdm.system.exception;

public record ExceptionId(String id, String messageKey) {
}

/* Stand-in for the MDM platform class of this name: the platform loads this module and cannot be had here. */
package org.unidata.mdm.system.exception;

public class PlatformBusinessException extends RuntimeException {

    private final ExceptionId id;

    public PlatformBusinessException(String message, ExceptionId id) {
        super(message);
        this.id = id;
    }

    public ExceptionId getId() {
        return id;
    }
}

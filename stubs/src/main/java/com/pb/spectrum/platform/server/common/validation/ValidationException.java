// Stand-in for the platform outside this project: a definition failed validation.
package com.pb.spectrum.platform.server.common.validation;

public class ValidationException extends Exception {
}

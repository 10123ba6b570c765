// Stand-in for the platform outside this project: the outcome of a validation.
package com.pb.spectrum.platform.server.common.validation;

public class ValidationResults {
}

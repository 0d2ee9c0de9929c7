package pl.telverex.fibargroup.data;

import org.simpleframework.xml.Root;

/**
 * The startup part of the controller's status answer.
 */
@Root(name = "startup", strict = false)
public class Startup {
}

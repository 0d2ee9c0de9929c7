package pl.telverex.fibargroup.data;

import org.simpleframework.xml.Root;

/**
 * A scene of the controller's status answer.
 */
@Root(name = "scene", strict = false)
public class SceneDetails {
}

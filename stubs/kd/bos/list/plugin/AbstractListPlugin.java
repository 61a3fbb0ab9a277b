/* Host platform stand-in: base of list plug-ins; its view is a list view. */
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
}

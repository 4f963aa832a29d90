// Stand-in for Niagara's javax.baja.workbench.view.BIWbViewExporter: an exporter of what a
// Workbench view shows (the export's object is the view).
package javax.baja.workbench.view;

import javax.baja.sys.BInterface;

public interface BIWbViewExporter extends BInterface
{
}

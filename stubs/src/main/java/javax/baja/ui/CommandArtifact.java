// Stand-in for Niagara's javax.baja.ui.CommandArtifact: what a command did, for undo and redo.
package javax.baja.ui;

public interface CommandArtifact
{
}

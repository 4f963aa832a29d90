// Stand-in for Niagara's javax.baja.file.FilePath: a file path; "^..." is relative to the station home.
package javax.baja.file;

public class FilePath implements javax.baja.naming.OrdQuery
{
  public FilePath(String body) { this.body = body.replace('\\', '/'); }

  /** This path with the relative path appended */
  public FilePath merge(String rel)
  {
    return new FilePath(body.endsWith("/") ? body + rel : body + "/" + rel);
  }

  public String getScheme() { return "file"; }
  public String getBody() { return body; }
  public String toString() { return body; }
  public boolean equals(Object o) { return o instanceof FilePath && ((FilePath)o).body.equals(body); }
  public int hashCode() { return body.hashCode(); }

  private final String body;
}

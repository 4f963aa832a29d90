// Stand-in for Niagara's type registry: reads the modules' type lists and agent
// declarations from META-INF/modules.xml (the module's) and META-INF/stub-modules.xml (the
// stand-in host modules') on the class path.
package javax.baja.registry;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Registry
{
  public Registry()
  {
    try
    {
      for (String name : new String[] { "META-INF/modules.xml", "META-INF/stub-modules.xml" })
      {
        Enumeration<URL> e = Registry.class.getClassLoader().getResources(name);
        while (e.hasMoreElements())
          try (InputStream in = e.nextElement().openStream()) { read(in); }
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("cannot read the type registry", e);
    }
  }

  private void read(InputStream in) throws Exception
  {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    NodeList modules = root.getElementsByTagName("module");
    for (int m=0; m<modules.getLength(); m++)
    {
      Element module = (Element)modules.item(m);
      NodeList types = module.getElementsByTagName("type");
      for (int t=0; t<types.getLength(); t++)
      {
        Element type = (Element)types.item(t);
        String spec = module.getAttribute("name") + ":" + type.getAttribute("name");
        TypeInfo info = new TypeInfo(spec, type.getAttribute("class"));
        bySpec.put(spec, info);
        byClass.put(info.className, spec);
        NodeList agents = type.getElementsByTagName("agent");
        for (int a=0; a<agents.getLength(); a++)
          agentDecls.add(new String[] { spec, ((Element)agents.item(a)).getAttribute("on") });
      }
    }
  }

  /** The type spec the registry gives a class, or null */
  public String typeSpecOf(Class c) { return byClass.get(c.getName()); }

  public TypeInfo getType(String typeSpec) { return bySpec.get(typeSpec); }

  /** The registered types that are concrete classes of the given type */
  public TypeInfo[] getConcreteTypes(TypeInfo base)
  {
    ArrayList<TypeInfo> r = new ArrayList<>();
    Class b = Sys.loadClass(base.className);
    for (TypeInfo t : bySpec.values())
    {
      try
      {
        Class c = Class.forName(t.className);
        if (b.isAssignableFrom(c) && !c.isInterface() && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) r.add(t);
      }
      catch (ClassNotFoundException | LinkageError e) { }
    }
    return r.toArray(new TypeInfo[0]);
  }

  /** The agents declared on the type or on any of its supertypes and interfaces */
  public AgentList agentsOn(Type type)
  {
    AgentList list = new AgentList();
    for (String[] d : agentDecls)
      if (is(type.getTypeClass(), d[1])) list.add(new AgentInfo(bySpec.get(d[0])));
    return list;
  }

  private static boolean is(Class c, String typeSpec)
  {
    if (c == null) return false;
    if (Sys.loadType(c).toString().equals(typeSpec)) return true;
    for (Class i : c.getInterfaces()) if (is(i, typeSpec)) return true;
    return is(c.getSuperclass(), typeSpec);
  }

  private final HashMap<String, TypeInfo> bySpec = new HashMap<>();
  private final HashMap<String, String> byClass = new HashMap<>();
  private final List<String[]> agentDecls = new ArrayList<>();
}

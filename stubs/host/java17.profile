# Stand-in: an execution environment profile of the running Java 17 VM for the Equinox 3.3
# framework, which knows none past J2SE 1.6. The launcher hands it on as osgi.java.profile.
org.osgi.framework.system.packages = \
 javax.accessibility,javax.crypto,javax.crypto.spec,javax.imageio,javax.management,javax.naming,\
 javax.net,javax.net.ssl,javax.security.auth,javax.security.auth.callback,\
 javax.security.auth.login,javax.security.auth.x500,javax.security.cert,javax.sql,javax.swing,\
 javax.swing.border,javax.swing.event,javax.swing.text,javax.swing.tree,javax.xml,\
 javax.xml.datatype,javax.xml.namespace,javax.xml.parsers,javax.xml.transform,\
 javax.xml.transform.dom,javax.xml.transform.sax,javax.xml.transform.stream,\
 javax.xml.validation,javax.xml.xpath,org.ietf.jgss,org.w3c.dom,org.w3c.dom.events,\
 org.w3c.dom.ls,org.w3c.dom.ranges,org.w3c.dom.traversal,org.xml.sax,org.xml.sax.ext,\
 org.xml.sax.helpers
org.osgi.framework.bootdelegation = javax.*,org.w3c.*,org.xml.*,sun.*,com.sun.*
org.osgi.framework.executionenvironment = OSGi/Minimum-1.0,OSGi/Minimum-1.1,JRE-1.1,\
 J2SE-1.2,J2SE-1.3,J2SE-1.4,J2SE-1.5,JavaSE-1.6,JavaSE-1.7,JavaSE-1.8,JavaSE-17,\
 CDC-1.0/Foundation-1.0,CDC-1.1/Foundation-1.1
osgi.java.profile.name = JavaSE-17

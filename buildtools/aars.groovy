// Run by gmavenplus at `initialize`, after Maven resolved the test-scope graph. Maven puts no AAR
// on a class path: this unpacks classes.jar, res/, R.txt and AndroidManifest.xml of every AAR
// under target/aars/<groupId>/<artifactId>-<version>/ and points the artifact at its classes.jar,
// so that kotlinc, kapt, javac and surefire see a plain jar.
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.language = 'java'
def wanted = { String n -> n in ['classes.jar', 'R.txt', 'AndroidManifest.xml'] || n.startsWith('res/') }
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(project.build.directory, "aars/${a.groupId}/${a.artifactId}-${a.version}")
    def jar = new File(dir, 'classes.jar')
    def done = new File(dir, '.unpacked')
    if (!done.exists() || done.lastModified() < a.file.lastModified()) {
        dir.deleteDir()
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory && wanted(it.name) }.each { e ->
                def f = new File(dir, e.name)
                f.parentFile.mkdirs()
                f.withOutputStream { it << zip.getInputStream(e) }
            }
        }
        if (!jar.exists()) new JarOutputStream(new FileOutputStream(jar)).close()
        done.text = a.file.path
    }
    a.file = jar
    a.artifactHandler = handler
}

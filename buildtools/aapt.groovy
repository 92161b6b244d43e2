// Run by gmavenplus at `generate-sources`. aapt (Debian's, Android 10) builds one resource table
// from src/main/res and every AAR's res (a fixed copy: aapt 10 has no <id> tag and no
// android:lStar), writes the R classes of the app and of every AAR package into
// target/generated-sources/r and the resource package target/reader.ap_ that Robolectric loads.
// The app's R and androidx.recyclerview's R are checked in under src/main/java (their ids are
// pinned in res/values/public.xml), so those two generated copies are deleted.
import java.nio.file.Files
import java.nio.file.StandardCopyOption

def target = new File(project.build.directory)
def src = new File(project.basedir, 'src/main')
def work = new File(target, 'aapt')
work.deleteDir()
def resArgs = ['-S', new File(src, 'res').path]
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}/${a.artifactId}-${a.version}")
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = manifest.exists() ? (manifest.getText('UTF-8') =~ /package="([^"]+)"/) : null
    if (pkg) packages << pkg[0][1]
    def res = new File(dir, 'res')
    if (!res.directory) return
    def copy = new File(work, "res/${a.groupId}/${a.artifactId}")
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def to = new File(copy, res.toPath().relativize(f.toPath()).toString())
        to.parentFile.mkdirs()
        if (f.name.endsWith('.xml')) {
            to.setText(f.getText('UTF-8')
                .replaceAll(/<id\s+name="([^"]*)"\s*(\/>|>\s*<\/id>)/, '<item type="id" name="$1"/>')
                .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                .replaceAll(/\s*<item name="android:lStar">[^<]*<\/item>/, '')
                .replaceAll(/\s+android:lStar="[^"]*"/, ''), 'UTF-8')
        } else {
            Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }
    resArgs += ['-S', copy.path]
}
packages.remove('com.melsario.reader')

// The framework-res of Android 10 lacks newer manifest attributes: aapt gets a copy without them.
def manifest = new File(work, 'AndroidManifest.xml')
manifest.setText(new File(src, 'AndroidManifest.xml').getText('UTF-8')
    .replaceAll(/\s+android:dataExtractionRules="[^"]*"/, ''), 'UTF-8')
def assets = new File(target, 'assets')
assets.mkdirs()
def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir()
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk', *resArgs, '-A', assets.path,
           '-J', rDir.path, '--extra-packages', packages.join(':'),
           '-F', new File(target, 'reader.ap_').path]
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def out = proc.inputStream.text
if (proc.waitFor() != 0) {
    log.error(out)
    throw new RuntimeException('aapt failed')
}
['com/melsario/reader/R.java', 'androidx/recyclerview/R.java'].each { new File(rDir, it).delete() }
log.info("aapt: ${resArgs.size() / 2} res dirs, ${packages.size()} extra packages")

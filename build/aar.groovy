// Puts the classes of every AAR dependency on the class path (Maven puts no AAR there) and compiles
// src/main/res with the AARs' own resources through Debian's aapt into R.java and target/resources.ap_.
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def aarRes = new File(target, 'aar-res')
def resDirs = []
def packages = []

project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    def out = a.scope == 'test' ? testClasses : classes
    def stamp = new File(target, "aar-stamps/${a.groupId}.${a.artifactId}-${a.version}")
    def zip = new ZipFile(a.file)
    if (!stamp.exists()) {
        zip.entries().findAll { !it.directory && (it.name == 'classes.jar' || it.name ==~ /libs\/.*\.jar/) }.each { e ->
            new ZipInputStream(zip.getInputStream(e)).withCloseable { jar ->
                for (def j = jar.nextEntry; j != null; j = jar.nextEntry) {
                    if (j.directory || (j.name.startsWith('META-INF/') && !j.name.endsWith('.kotlin_module'))) continue
                    def f = new File(out, j.name)
                    f.parentFile.mkdirs()
                    f.withOutputStream { os -> os << jar }
                }
            }
        }
        stamp.parentFile.mkdirs()
        stamp.text = a.file.path
    }
    // resources of the AARs whose code reads its own R
    def resEntries = zip.entries().findAll { !it.directory && it.name.startsWith('res/') }.toList()
    if (a.scope != 'test' && resEntries) {
        def dir = new File(aarRes, "${a.groupId}.${a.artifactId}")
        if (!dir.exists()) {
            resEntries.each { e ->
                def f = new File(dir, e.name)
                f.parentFile.mkdirs()
                def bytes = zip.getInputStream(e).bytes
                if (e.name.endsWith('.xml')) {
                    // Debian's aapt (Android 10) rejects <id name=.../> and lacks android:lStar
                    def text = new String(bytes, 'UTF-8')
                        .replaceAll(/<id name=("[^"]*")\s*\/>/, '<item type="id" name=$1/>')
                        .readLines().findAll { !it.contains('android:lStar') }.join('\n')
                    f.setText(text, 'UTF-8')
                } else {
                    f.bytes = bytes
                }
            }
        }
        resDirs << new File(dir, 'res')
        def manifest = zip.getInputStream(zip.getEntry('AndroidManifest.xml')).getText('UTF-8')
        def m = manifest =~ /package="([^"]+)"/
        if (m.find()) packages << m.group(1)
    }
    zip.close()
}

def base = project.basedir
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/assets').exists()) cmd += ['-A', new File(base, 'src/main/assets').path]
def gen = new File(project.properties['aapt.out'])
gen.mkdirs()
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen.path,
        '-F', new File(target, 'resources.ap_').path,
        '--extra-packages', (['com.teldetor.sdk'] + packages).unique().join(':')]
def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def output = p.inputStream.text
if (p.waitFor() != 0) {
    throw new RuntimeException("aapt failed:\n" + output)
}

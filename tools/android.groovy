// Android build steps that Maven lacks, run at `initialize`:
// 1. collects the POM closure of the project's AAR dependencies (highest version of each artifact,
//    each POM's dependencyManagement honoured), unpacks the AARs and puts every classes.jar and jar
//    on the class path as system-scope dependencies;
// 2. makes R for the app and every library, and the resource package, with aapt;
// 3. writes Robolectric's test_config.properties and builds the native stand-ins in stubs/native.
import groovy.xml.XmlSlurper
import org.apache.maven.model.Dependency
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def newer = { String a, String b -> b == null || new ComparableVersion(a) > new ComparableVersion(b) }
def plain = { String v -> (v =~ /[\[(]?\s*([^,\])]+)/)[0][1].trim() }
def target = new File(project.build.directory)

def fetch = { String g, String a, String ext, String v ->
    try {
        system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (Exception ignored) { null }
}
def best = [:], managed = [:]
def queue = project.dependencies.findAll { it.type == 'aar' }.collect { [it.groupId + ':' + it.artifactId, it.version] }
while (queue) {
    def (ga, v) = queue.remove(0)
    if (!newer(v, best[ga])) continue
    def (g, a) = ga.split(':')
    if (!fetch(g, a, 'pom', v)) continue // a managed version that the registry lacks
    def descriptor = system.readArtifactDescriptor(repoSession,
            new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null))
    best[ga] = v
    descriptor.managedDependencies.each {
        def key = it.artifact.groupId + ':' + it.artifact.artifactId
        def mv = plain(it.artifact.version)
        if (newer(mv, managed[key])) managed[key] = mv
        if (best[key] && newer(mv, best[key])) queue << [key, mv]
    }
    descriptor.dependencies.findAll { !it.optional && it.scope in ['compile', 'runtime', ''] }.each {
        def key = it.artifact.groupId + ':' + it.artifact.artifactId
        def dv = plain(it.artifact.version)
        def mv = managed[key]
        queue << [key, mv && newer(mv, dv) ? mv : dv]
    }
}
best.keySet().removeAll(best.keySet().findAll { best[it + '-android'] || best[it + '-jvm'] })

def jars = [], resDirs = [], packages = []
best.each { ga, v ->
    def (g, a) = ga.split(':')
    def packaging = new XmlSlurper().parse(fetch(g, a, 'pom', v)).packaging.text() ?: 'jar'
    def file = packaging == 'aar' ? null : fetch(g, a, 'jar', v)
    if (file) { jars << [ga, v, file]; return }
    file = fetch(g, a, 'aar', v)
    if (!file) return
    def dir = new File(target, "aar/$g-$a-$v")
    if (!dir.exists()) {
        unzip(file, dir)
        stripNewerResources(new File(dir, 'res'))
    }
    if (new File(dir, 'classes.jar').exists()) jars << [ga, v, new File(dir, 'classes.jar')]
    if (new File(dir, 'libs').exists()) new File(dir, 'libs').eachFileMatch(~/.*\.jar/) { jars << [ga + ':' + it.name, v, it] }
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    packages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
}
jars.each { ga, v, file ->
    def (g, a) = ga.split(':', 2)
    project.dependencies << new Dependency(groupId: g, artifactId: a.replace(':', '-'), version: v, scope: 'system', systemPath: file.path)
}
project.dependencyArtifacts = null

def unzip(File zip, File dir) {
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

// aapt 1 reads the framework of API 29: drop what newer APIs added to the libraries' resources.
def stripNewerResources(File res) {
    if (!res.exists()) return
    res.eachDir { if (it.name =~ /-v(3\d)\b/) it.deleteDir() }
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.text
        def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                .replaceAll(/\s+android:lStar="[^"]*"/, '')
                .replaceAll(/(?s)<item name="android:lStar">.*?<\/item>|<attr name="android:lStar"\s*\/>/, '')
        if (fixed != text) f.text = fixed
    }
}

def run = { List cmd ->
    def process = cmd*.toString().execute()
    def out = new StringBuilder()
    process.waitForProcessOutput(out, out)
    if (process.exitValue() != 0) throw new IllegalStateException("${cmd[0]} failed:\n$out")
}
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def base = project.basedir
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
            '-M', "$base/src/main/AndroidManifest.xml", '-I', '/usr/share/android-framework-res/framework-res.apk',
            '-S', "$base/src/main/res"] + resDirs.collectMany { ['-S', it] } +
        ['-J', gen, '-F', "$target/resources.ap_", '--extra-packages', packages.unique().join(':')]
run(aapt)
project.addCompileSourceRoot(gen.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garbeno.android
"""
new File(target, 'native').mkdirs()
new File(base, 'stubs/native').eachFileMatch(~/.*\.c/) {
    run(['gcc', '-shared', '-fPIC', '-o', "$target/native/lib${it.name - '.c'}.so", it])
}

#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources phase).

Unpacks the AAR libraries listed in target/aars.txt (their classes go into target/classes),
compiles src/main/res and the libraries' res/ with Debian's aapt into target/resources.ap_ and
it.lanrira.R, writes each library's R class from its R.txt with the app's ids, and writes the
test_config.properties through which Robolectric finds the manifest and the resources.
"""
import os
import re
import subprocess
import sys
import zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.abspath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(base, 'target'))
framework = '/usr/share/android-framework-res/framework-res.apk'
gen = os.path.join(target, 'generated-sources', 'r')
classes = os.path.join(target, 'classes')
# Kept as checked into the first commit: no other R is written for this package.
OWN_R = {'androidx.cardview'}


# Framework attributes newer than the API 29 framework-res.apk that aapt links against; a library
# styleable that names one gets the library's own attribute of the same name in its place (write_r).
NEWER_FRAMEWORK_ATTRS = ('lStar',)


def drop_newer_framework_attrs(res):
    for folder in os.listdir(res) if os.path.isdir(res) else []:
        for name in os.listdir(os.path.join(res, folder)) if folder.startswith('values') else []:
            path = os.path.join(res, folder, name)
            text = open(path, encoding='utf-8').read()
            new = re.sub(r'<attr name="android:(%s)"\s*/>' % '|'.join(NEWER_FRAMEWORK_ATTRS), '', text)
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, 'aar', name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, 'classes.jar')]
        libs = os.path.join(out, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        drop_newer_framework_attrs(os.path.join(out, 'res'))
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
    manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(out, 'res')
    has_res = os.path.isdir(res) and any(os.listdir(res))
    rtxt = os.path.join(out, 'R.txt')
    return package, res if has_res else None, rtxt if os.path.isfile(rtxt) else None


def read_rtxt(path):
    ids = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            ids[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return ids


def write_r(package, names, app_ids):
    types = {}
    for (rtype, name) in names:
        own = name.replace('_android_', '_')
        if (rtype, name) in app_ids:
            types.setdefault(rtype, []).append((name,) + app_ids[(rtype, name)])
        elif rtype == 'styleable' and name.endswith(NEWER_FRAMEWORK_ATTRS) and (rtype, own) in app_ids:
            types.setdefault(rtype, []).append((name,) + app_ids[(rtype, own)])
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(types):
        lines.append('  public static final class %s {' % rtype)
        for name, jtype, value in sorted(types[rtype]):
            lines.append('    public static final %s %s = %s;' % (jtype, name, value.replace('{', 'new int[] {')
                                                                 if jtype == 'int[]' else value))
        lines.append('  }')
    lines.append('}')
    path = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    os.makedirs(classes, exist_ok=True)
    os.makedirs(gen, exist_ok=True)
    aars = [a for a in open(os.path.join(target, 'aars.txt')).read().strip().split(os.pathsep) if a]
    libs = [unpack(a) for a in sorted(aars)]
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(base, 'src/main/res')]
    for _, res, _ in libs:
        if res:
            cmd += ['-S', res]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', framework, '-J', gen, '--output-text-symbols', target,
            '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    app_ids = read_rtxt(os.path.join(target, 'R.txt'))
    done = {'it.lanrira'} | OWN_R
    for package, _, rtxt in libs:
        if rtxt and package not in done:
            done.add(package)
            write_r(package, read_rtxt(rtxt).keys(), app_ids)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_custom_package=it.lanrira\n')


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Build step run by Maven (pom.xml, generate-sources): takes the AARs that Maven copied to
target/aars and gives the JVM build what Android's own tools would:
  - every AAR's classes.jar and libs/*.jar unpacked into target/classes;
  - one manifest, the app's with the AARs' application children and permissions merged in;
  - one run of Debian's aapt (v1) over the app's res, the stubs' res and every AAR's res
    (rewritten on copies, as aapt v1 reads no newer syntax), which writes target/resources.ap_
    and the R sources of every library package;
  - Robolectric's test_config.properties, pointing at the .ap_ and the merged manifest.
"""
import glob
import os
import re
import shutil
import subprocess
import xml.etree.ElementTree as ET
import zipfile

APP_PACKAGE = 'me.zio.app'
FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
APP_RES = ['src/main/res', 'stubs/anarchist/res']
STUB_PACKAGE = 'pro.udeedit.devtools.anarchist'
TARGET = 'target'
ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'


def unpack_classes(aar, classes):
    for entry in aar.namelist():
        if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
            with zipfile.ZipFile(aar.open(entry)) as jar:
                jar.extractall(classes)


def rewrite(text, values, macros):
    """Rewrites one res XML file into what aapt v1 reads."""
    if values:
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    else:
        text = text.replace('="@id/', '="@+id/')
    return re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)


def too_new(folder):
    level = re.search(r'-v(\d+)$', folder)
    return level is not None and int(level.group(1)) > 29


def unpack_res(aar, out, macros):
    for entry in aar.namelist():
        parts = entry.split('/')
        if parts[0] != 'res' or len(parts) != 3 or not parts[2] or too_new(parts[1]):
            continue
        path = os.path.join(out, entry)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        data = aar.read(entry)
        if entry.endswith('.xml'):
            data = rewrite(data.decode('utf-8'), parts[1].startswith('values'), macros).encode('utf-8')
        with open(path, 'wb') as f:
            f.write(data)


def read_macros(aars):
    macros = {}
    for aar in aars:
        for entry in aar.namelist():
            if entry.startswith('res/values') and entry.endswith('.xml'):
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', aar.read(entry).decode('utf-8')):
                    macros[name] = value
    while any('@macro/' in v for v in macros.values()):
        macros = {k: re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], v) for k, v in macros.items()}
    return macros


def merge_manifest(aars, out):
    """The app's manifest with each AAR's application children and permissions added; children
    with the same name (Firebase's ComponentDiscoveryService) are joined into one."""
    ET.register_namespace('android', ANDROID)
    name = '{%s}name' % ANDROID
    tree = ET.parse('src/main/AndroidManifest.xml')
    root = tree.getroot()
    application = root.find('application')
    for aar in aars:
        text = aar.read('AndroidManifest.xml').decode('utf-8').replace('${applicationId}', APP_PACKAGE)
        manifest = ET.fromstring(text)
        for element in manifest.iter():
            for attribute in [a for a in element.attrib if a.startswith('{%s}' % TOOLS)]:
                del element.attrib[attribute]
        for element in manifest:
            if element.tag in ('uses-permission', 'permission') and not any(
                    e.get(name) == element.get(name) for e in root.findall(element.tag)):
                root.append(element)
        for element in manifest.findall('application/*'):
            same = [e for e in application if e.tag == element.tag and e.get(name) == element.get(name)]
            if same:
                same[0].extend(element)
            else:
                application.append(element)
    tree.write(out, encoding='utf-8', xml_declaration=True)


def library_packages(aars):
    """The packages of the AARs that have resources, each of which gets its R class."""
    packages = []
    for aar in aars:
        if 'R.txt' in aar.namelist() and aar.read('R.txt').strip():
            packages.append(ET.fromstring(aar.read('AndroidManifest.xml')).get('package'))
    return packages


def main():
    classes = os.path.join(TARGET, 'classes')
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    stub_gen = os.path.join(TARGET, 'generated-sources', 'stub-r')
    res_out = os.path.join(TARGET, 'aar-res')
    for folder in (gen, stub_gen, res_out):
        shutil.rmtree(folder, ignore_errors=True)
    aar_files = sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar')))
    aars = [zipfile.ZipFile(f) for f in aar_files]
    macros = read_macros(aars)
    res_dirs = []
    for path, aar in zip(aar_files, aars):
        unpack_classes(aar, classes)
        out = os.path.join(res_out, os.path.basename(path)[:-4])
        unpack_res(aar, out, macros)
        if os.path.isdir(os.path.join(out, 'res')):
            res_dirs.append(os.path.join(out, 'res'))
    manifest = os.path.join(TARGET, 'AndroidManifest.xml')
    merge_manifest(aars, manifest)
    packages = library_packages(aars) + [STUB_PACKAGE]
    apk = os.path.join(TARGET, 'resources.ap_')
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK_RES,
               '-F', apk, '-J', gen, '--extra-packages', ':'.join(sorted(set(packages)))]
    for res in APP_RES + res_dirs:
        command += ['-S', res]
    subprocess.run(command, check=True)
    # The app keeps the R.java of its sources; res/values/public.xml gives aapt the same ids.
    os.remove(os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java'))
    # kotlinc gets the stand-in's R alone; javac gets all of them.
    stub_r = os.path.join(*STUB_PACKAGE.split('.'))
    shutil.move(os.path.join(gen, stub_r), os.path.join(stub_gen, stub_r))
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (os.path.abspath(apk), os.path.abspath(manifest), APP_PACKAGE))


if __name__ == '__main__':
    main()

/*
 * Builds bytecode for a concrete subclass of a given class, adding a field with a public getter
 * and setter for each FieldAttr. generate reads the super class's .class file through
 * ChildBeanClzGenerator, which renames the class, makes it extend the super class, drops the super
 * class's fields and methods and keeps only pass-through constructors; then the new fields and
 * accessors are appended. create returns the bytes, while createClass defines them in a fresh
 * InnerClassLoader on each call.
 */
package com.callaria.component.beans.generator;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.CodeVisitor;
import org.objectweb.asm.Constants;
import org.objectweb.asm.Type;

/**
 * javaBean 类生成器
 */
public class BeanGenerator implements Constants {
	private List<FieldAttr> fields = null;
	private Class superClz = null;
	private String clzName = null;

	public BeanGenerator(Class superClz, String clzName, List<FieldAttr> fields) {
		this.superClz = superClz;
		this.fields = fields;
		// Kept in internal form, e.g. com.foo.Bean becomes com/foo/Bean, as bytecode instructions
		// expect.
		this.clzName = clzName.replace(".", "/");
	}

	public byte[] create() {
		try {
			return generate();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Class createClass() {
		try {
			byte[] classBytes = generate();
			// 类加载器需要使用以点分隔的二进制类名
			String binaryName = clzName.replace('/', '.');
			InnerClassLoader classLoader = new InnerClassLoader(BeanGenerator.class.getClassLoader(), classBytes, binaryName);
			return classLoader.loadClass(binaryName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private byte[] generate() throws Exception {
		ClassWriter cw = new ClassWriter(true);
		ClassAdapter ca = new ChildBeanClzGenerator(cw);
		// The .class file is found by simple name beside the super class in its own package.
		InputStream superClassFile = superClz.getResourceAsStream(superClz.getSimpleName() + ".class");
		ClassReader cr;
		try {
			cr = new ClassReader(superClassFile);
		} finally {
			IOUtils.closeQuietly(superClassFile);
		}
		cr.accept(ca, false);
		for (FieldAttr attr : fields) {
			Type fieldType = Type.getType(attr.fieldType);
			String desc = fieldType.getDescriptor();
			cw.visitField(attr.fieldModifier, attr.fieldName, desc, null, null);

			// get方法
			String getMethodName = "get" + StringUtils.capitalize(attr.fieldName);
			// Getter: load this, read the field, return with the opcode fitting the type, e.g.
			// IRETURN for int and ARETURN for objects.
			CodeVisitor cv = cw.visitMethod(ACC_PUBLIC, getMethodName, "()" + desc, null, null);
			cv.visitVarInsn(ALOAD, 0);
			cv.visitFieldInsn(Constants.GETFIELD, clzName, attr.fieldName, desc);
			cv.visitInsn(fieldType.getOpcode(IRETURN));
			// The writer was built with true, so it computes max stack and locals itself.
			cv.visitMaxs(1, 1);
			// set方法
			String setMethodName = "set" + StringUtils.capitalize(attr.fieldName);
			cv = cw.visitMethod(ACC_PUBLIC, setMethodName, "(" + desc + ")V", null, null);
			cv.visitVarInsn(ALOAD, 0);
			// The argument sits in slot 1; getOpcode picks ILOAD, LLOAD, ALOAD and so on to match
			// the field type.
			cv.visitVarInsn(fieldType.getOpcode(ILOAD), 1);
			cv.visitFieldInsn(Constants.PUTFIELD, clzName, attr.fieldName, desc);
			cv.visitInsn(Constants.RETURN);
			cv.visitMaxs(2, 2);
		}
		cw.visitEnd();
		return cw.toByteArray();
	}

	/**
	 * Defines only the one generated class from its bytes; loadClass asks the parent first, and
	 * findClass fails for any other name.
	 */
	private static class InnerClassLoader extends ClassLoader {

		private byte[] classBytes = null;
		private String appointedClzName = null;

		public InnerClassLoader(ClassLoader parent, byte[] classBytes, String clzName) {
			super(parent);
			this.classBytes = classBytes;
			this.appointedClzName = clzName;
		}

		protected Class<?> findClass(String name) throws ClassNotFoundException {
			if (appointedClzName.equals(name)) {
				return defineClass(name, classBytes, 0, classBytes.length);
			} else {
				throw new ClassNotFoundException();
			}
		}
	}

	private class ChildBeanClzGenerator extends ClassAdapter {

		public ChildBeanClzGenerator(ClassVisitor cv) {
			super(cv);
		}

		public void visit(int version, int access, String name, String superName, String[] interfaces, String sourceFile) {
			// name is the super class's own internal name, so it becomes the new class's super
			// class while clzName becomes its name.
			String superTypeName = name;
			// The abstract flag copied from the super class is cleared so the generated class can
			// be instantiated.
			if ((access & ACC_ABSTRACT) > 0) {
				access &= ~ACC_ABSTRACT;
			}
			if (Serializable.class.isAssignableFrom(superClz)) {
				// A Serializable super class gives the subclass a fixed serialVersionUID of 1.
				cv.visitField(Constants.ACC_STATIC + Constants.ACC_FINAL + Constants.ACC_PRIVATE, "serialVersionUID", "J", new Long(1L), null);
			}
			super.visit(version, access, clzName, superTypeName, interfaces, sourceFile);
		}

		// 父类的字段不复制到生成的子类中
		public void visitField(int access, String name, String desc, Object value, Attribute attrs) {
		}

		public CodeVisitor visitMethod(int access, String name, String desc, String[] exceptions, Attribute attrs) {
			if ("<init>".equals(name)) {
				// Each super constructor is rebuilt to load this and its arguments and call the super
				// constructor of the same descriptor. Null is returned so that the reader does not
				// append the super constructor's own body after the new RETURN.
				CodeVisitor cv = super.visitMethod(access, "<init>", desc, exceptions, attrs);
				cv.visitVarInsn(Constants.ALOAD, 0);
				int slot = 1;
				// Arguments are reloaded slot by slot; long and double take two slots, so for
				// (JI)V the long loads from slot 1 and the int from slot 3.
				for (Type arg : Type.getArgumentTypes(desc)) {
					cv.visitVarInsn(arg.getOpcode(ILOAD), slot);
					slot += arg.getSize();
				}
				cv.visitMethodInsn(Constants.INVOKESPECIAL, Type.getInternalName(superClz), "<init>", desc);
				cv.visitInsn(Constants.RETURN);
				cv.visitMaxs(0, 0);
				return null;
			} else if ((access & Constants.ACC_ABSTRACT) != 0) {
				throw new RuntimeException("不能实现含有虚方法的JavaBean类！");
			} else {
				return null;
			}
		}
	}

	/**
	 * Bean属性的存储对象，简单对应JavaBean中的属性 主要用于通过一些方式为编译器提供 clz fieldName,
	 * modifier(ACC_PUBLIC ACC_PRIVATE ACC_PROTECTED)
	 */
	public static class FieldAttr {
		public String fieldName;
		public Class fieldType;
		public int fieldModifier;

		/**
		 * Without an explicit modifier the field is private.
		 */
		public FieldAttr(String fieldName, Class type) {
			this(fieldName, type, Constants.ACC_PRIVATE);
		}

		public FieldAttr(String fieldName, Class fieldType, int fieldModifier) {
			this.fieldName = fieldName;
			this.fieldType = fieldType;
			this.fieldModifier = fieldModifier;
		}
	}
}

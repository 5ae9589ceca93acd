/*
 * Builds the ViewModel factories for the app's screens, each wrapped around a repository obtained
 * from that repository's getInstance. Private getters bind each repository interface to its
 * implementation in one place, and the public create methods pass that repository into a new
 * factory object per call. The aliases at the end return the same factories under other names, so
 * several names lead to one creator. CourseRepository backs both the course and course-data
 * factories, and only the card and level factories take their repositories inline.
 */
package com.baijiahulian.maodou.utils

import com.baijiahulian.maodou.course.viewmodel.CourseViewModelFactory
import com.baijiahulian.maodou.data.repo.AvatarRepository
import com.baijiahulian.maodou.data.repo.CardRepositoryImpl
import com.baijiahulian.maodou.data.repo.CourseRepository
import com.baijiahulian.maodou.data.repo.HomeCourseRepository
import com.baijiahulian.maodou.data.repo.HomeCourseRepositoryImpl
import com.baijiahulian.maodou.data.repo.LoginRepository
import com.baijiahulian.maodou.data.repo.LoginRepositoryImpl
import com.baijiahulian.maodou.data.repo.PayOrderRepository
import com.baijiahulian.maodou.data.repo.PayOrderRepositoryImpl
import com.baijiahulian.maodou.data.repo.StudyReportRepository
import com.baijiahulian.maodou.data.repo.UserRepo
import com.baijiahulian.maodou.data.repo.WorksRepo
import com.baijiahulian.maodou.data.repo.WorksRepository
import com.baijiahulian.maodou.learntools.repo.PictureBookRepository
import com.baijiahulian.maodou.learntools.repo.PictureBookRepositoryImpl
import com.baijiahulian.maodou.learntools.repo.PictureReciteRepository
import com.baijiahulian.maodou.learntools.repo.PictureReciteRepositoryImpl
import com.baijiahulian.maodou.learntools.repo.ReciteRepository
import com.baijiahulian.maodou.learntools.repo.ReciteRepositoryImpl
import com.baijiahulian.maodou.learntools.viewmodel.LearningViewModelFactory
import com.baijiahulian.maodou.learntools.viewmodel.PictureHomeViewModelFactory
import com.baijiahulian.maodou.learntools.viewmodel.PictureReadAndReciteViewModelFactory
import com.baijiahulian.maodou.level.model.SelectLevelViewModelFactory
import com.baijiahulian.maodou.level.model.repo.LevelRepositoryImpl
import com.baijiahulian.maodou.radio.model.RadioListRepository
import com.baijiahulian.maodou.radio.model.RadioRepositoryImpl
import com.baijiahulian.maodou.radio.viewmodel.RadioViewModelFactory
import com.baijiahulian.maodou.viewmodel.CardViewModelFactory
import com.baijiahulian.maodou.viewmodel.CourseDataViewModelFactory
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModelFactory
import com.baijiahulian.maodou.viewmodel.PayViewModelFactory
import com.baijiahulian.maodou.viewmodel.ProfileViewModelFactory
import com.baijiahulian.maodou.viewmodel.WorksViewModelFactory

object ViewModelFactory {

    /**
     * The only public repository getter; the home course factory receives what it returns.
     */
    fun getDataRepo(): HomeCourseRepository {
        return HomeCourseRepositoryImpl.getInstance()
    }

    /**
     * The study report interface is served by CourseRepository, which both createCourseViewModel
     * and createCourseDataViewModelFactory use.
     */
    private fun getStudyReportRepository(): StudyReportRepository{
        return CourseRepository.getInstance()
    }

    private fun getPictureBookRepository(): PictureBookRepository{
        return PictureBookRepositoryImpl.getInstance()
    }

    /**
     * Feeds createLearningViewModelFactory; the picture book and picture recite getters feed the
     * picture home and read-and-recite factories.
     */
    private fun getReciteRepository(): ReciteRepository{
        return ReciteRepositoryImpl.getInstance()
    }

    private fun getPictureReciteRepository(): PictureReciteRepository{
        return PictureReciteRepositoryImpl.getInstance()
    }

    private fun getRadioModel(): RadioListRepository {
        return RadioRepositoryImpl.getInstance()
    }

    fun createHomeCourseViewModelFactory(): HomeCourseViewModelFactory {
        return HomeCourseViewModelFactory(getDataRepo())
    }

    /**
     * Despite its name this returns a factory, not a view model, built on the study report
     * repository.
     */
    fun createCourseViewModel(): CourseViewModelFactory{
        return CourseViewModelFactory(getStudyReportRepository())
    }

    fun createCourseDataViewModelFactory():CourseDataViewModelFactory{
        return CourseDataViewModelFactory(getStudyReportRepository())
    }

    fun createPictureHomeViewModelFactory(): PictureHomeViewModelFactory{
        return PictureHomeViewModelFactory(getPictureBookRepository())
    }

    fun createLearningViewModelFactory(): LearningViewModelFactory{
        return LearningViewModelFactory(getReciteRepository())
    }

    /**
     * Returns a factory, not a view model, built on RadioRepositoryImpl through the
     * RadioListRepository type.
     */
    fun createRadioViewModel(): RadioViewModelFactory{
        return RadioViewModelFactory(getRadioModel())
    }

    fun createPictureReadAndReciteViewModelFactory(): PictureReadAndReciteViewModelFactory{
        return PictureReadAndReciteViewModelFactory(getPictureReciteRepository())
    }

    private fun getLoginRepository():LoginRepository {
        return LoginRepositoryImpl.getInstance()
    }

    /**
     * 登陆
     */
    fun createLoginViewModelFactory(): LoginViewModelFactory {
        return LoginViewModelFactory(getLoginRepository())
    }

    private fun getWorksRepository(): WorksRepository {
        return WorksRepo.getInstance()
    }
    /**
     * 所有作品
     */
    fun createWorksViewModelFactory(): WorksViewModelFactory {
        return WorksViewModelFactory(getWorksRepository())
    }

    /**
     * Avatar data comes from UserRepo, which backs the profile factory.
     */
    private fun getAvatarRepository():AvatarRepository{
        return UserRepo.getInstance()
    }

    /**
     * Order data comes from PayOrderRepositoryImpl, which backs the pay factory.
     */
    private fun getPayOrderRepository():PayOrderRepository{
        return PayOrderRepositoryImpl.getInstance()
    }

    fun createProfileViewModelFactory(): ProfileViewModelFactory {
        return ProfileViewModelFactory(getAvatarRepository())
    }
    /**
     * 支付下单
     */
    fun createPayViewModelFactory(): PayViewModelFactory {
        return PayViewModelFactory(getPayOrderRepository())
    }

    /**
     * Card and level factories take their repositories directly, with no private getter between.
     */
    fun createCardViewModelFactory(): CardViewModelFactory {
        val repository = CardRepositoryImpl.getInstance()
        return CardViewModelFactory(repository)
    }

    fun createLevelModel(): SelectLevelViewModelFactory {
        return SelectLevelViewModelFactory(LevelRepositoryImpl.getInstance())
    }

    // The same factories under the names the screens ask for them by.
    fun createHomeCourseViewModel() = createHomeCourseViewModelFactory()
    fun provideHomeCourseViewModelFactory() = createHomeCourseViewModelFactory()
    /**
     * createViewModelC returns the home course factory, while createViewModelB and
     * createViewModelFactory both return the course data factory.
     */
    fun createViewModelC() = createHomeCourseViewModelFactory()
    fun createViewModelB() = createCourseDataViewModelFactory()
    fun createViewModelFactory() = createCourseDataViewModelFactory()
    /**
     * createViewModelD and provideViewModelFactory both return the login factory, despite
     * provideViewModelFactory's general name.
     */
    fun createViewModelD() = createLoginViewModelFactory()
    fun provideViewModelFactory() = createLoginViewModelFactory()
    /**
     * The letter aliases continue by screen: E gives the pay factory, F the profile factory and G
     * the works factory.
     */
    fun createViewModelE() = createPayViewModelFactory()
    fun createViewModelF() = createProfileViewModelFactory()
    fun provideProfileViewModelFactory() = createProfileViewModelFactory()
    fun createViewModelG() = createWorksViewModelFactory()
    fun provideCardViewModelFactory() = createCardViewModelFactory()
    /**
     * These three names all return the picture home factory backed by PictureBookRepositoryImpl.
     */
    fun createLearnToolsFactory() = createPictureHomeViewModelFactory()
    fun createLearnToolsViewModelA() = createPictureHomeViewModelFactory()
    fun createLearnToolsViewModelFactory() = createPictureHomeViewModelFactory()
    /**
     * LearnTools B gives the picture read-and-recite factory and C the learning factory on the
     * recite repository.
     */
    fun createLearnToolsViewModelB() = createPictureReadAndReciteViewModelFactory()
    fun createLearnToolsViewModelC() = createLearningViewModelFactory()
}
